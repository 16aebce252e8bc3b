/*
 * Lets the page place its own button in the title bar: setOptionMenu uses the menu button and
 * setToolbarMenu uses the extra button.
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

import android.view.View;
import android.widget.Button;

import org.json.JSONObject;

import plugin.webcontainer.WebViewBridge;

public class UiJsPlugin {

  public void setOptionMenu(WebViewBridge bridge, JSONObject args, String callback) {
    showMenu(bridge, bridge.getActivity().getMenuButton(), args, callback);
  }

  public void setToolbarMenu(WebViewBridge bridge, JSONObject args, String callback) {
    showMenu(bridge, bridge.getActivity().getExtraButton(), args, callback);
  }

  /**
   * Shows the button labelled with args.title and replaces any earlier click listener, so a click
   * calls only the latest callback, passing an empty object.
   */
  private void showMenu(final WebViewBridge bridge, Button button, JSONObject args, final String callback) {
    button.setText(args.optString("title"));
    button.setVisibility(View.VISIBLE);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        bridge.callback(callback, new JSONObject());
      }
    });
  }
}
