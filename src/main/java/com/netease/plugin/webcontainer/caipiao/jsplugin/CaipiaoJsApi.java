/*
 * Sends notifications from page calls as global broadcasts whose action is the prefix followed by
 * the name. For example, prefix "p." and name "login" give the action "p.login"; while the prefix
 * is empty, the action is the name alone.
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

import android.content.Context;
import android.content.Intent;

public class CaipiaoJsApi {

  private static String prefix = "";

  public static void setPrefix(String prefix) {
    CaipiaoJsApi.prefix = prefix;
  }

  public static void post(Context context, String name) {
    context.sendBroadcast(new Intent(prefix + name));
  }
}
