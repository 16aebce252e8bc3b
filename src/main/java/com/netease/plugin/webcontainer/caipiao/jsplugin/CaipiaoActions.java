/*
 * Action strings of the login and share-result broadcasts; the receiver tests send them to drive
 * the page callbacks.
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

public class CaipiaoActions {

  public static final String ACTION_LOGIN = "com.netease.caipiao.action.LOGIN";
  public static final String ACTION_LOGIN_CANCEL = "com.netease.caipiao.action.LOGIN_CANCEL";
  public static final String ACTION_SHARE_SUCCESS = "com.netease.caipiao.action.SHARE_SUCCESS";
  public static final String ACTION_SHARE_FAIL = "com.netease.caipiao.action.SHARE_FAIL";
}
