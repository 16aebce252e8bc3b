/*
 * General page calls: checking whether a package is installed, opening a URL in a new
 * BaseWebViewActivity, and rebroadcasting a named notification through CaipiaoJsApi.
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.netease.plugin.webcontainer.activities.BaseWebViewActivity;

import org.json.JSONObject;

import plugin.webcontainer.WebViewBridge;

public class CommonJsPlugin {

  public void isAppInstalled(WebViewBridge bridge, JSONObject args, String callback) {
    // Starts as true, and only a NameNotFoundException makes it false; a missing packageName
    // becomes the empty string and is looked up as such.
    boolean installed = true;
    try {
      bridge.getActivity().getPackageManager().getPackageInfo(args.optString("packageName"), 0);
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    // The boolean is written into the JavaScript call as the literal true or false.
    bridge.callback(callback, installed);
  }

  public void openurl(WebViewBridge bridge, JSONObject args, String callback) {
    // The new screen carries no title extra, so it shows the titles of its pages.
    bridge.getActivity().startActivity(new Intent(bridge.getActivity(), BaseWebViewActivity.class)
            .setData(Uri.parse(args.optString("url"))));
  }

  public void onPostNotification(WebViewBridge bridge, JSONObject args, String callback) {
    CaipiaoJsApi.post(bridge.getActivity(), args.optString("name"));
  }
}
