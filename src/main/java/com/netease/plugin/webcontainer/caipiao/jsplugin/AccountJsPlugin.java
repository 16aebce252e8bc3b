/*
 * Account calls from the page: login broadcasts the name "login" through CaipiaoJsApi, and
 * onCookieFinished reloads the WebView only when args.result is exactly "success".
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

import org.json.JSONObject;

import plugin.webcontainer.WebViewBridge;

public class AccountJsPlugin {

  public void login(WebViewBridge bridge, JSONObject args, String callback) {
    CaipiaoJsApi.post(bridge.getActivity(), "login");
  }

  public void onCookieFinished(WebViewBridge bridge, JSONObject args, String callback) {
    if ("success".equals(args.optString("result"))) {
      bridge.getWebView().reload();
    }
  }
}
