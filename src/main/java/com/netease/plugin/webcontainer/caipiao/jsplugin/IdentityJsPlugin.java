/*
 * Verify only posts the broadcast name "verify" through CaipiaoJsApi, with the current prefix in
 * front of it.
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

import org.json.JSONObject;

import plugin.webcontainer.WebViewBridge;

public class IdentityJsPlugin {

  public void Verify(WebViewBridge bridge, JSONObject args, String callback) {
    CaipiaoJsApi.post(bridge.getActivity(), "verify");
  }
}
