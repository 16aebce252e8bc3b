/*
 * Process-wide singleton that returns the current account by asking the WebContainerActivator on
 * every call, so it never holds an account of its own.
 */
package com.netease.plugin.webcontainer;

import com.netease.tech.baseservice.AccountInfo;

public class CaipiaoSession {

  private static final CaipiaoSession instance = new CaipiaoSession();

  public static CaipiaoSession getInstance() {
    return instance;
  }

  public AccountInfo getAccountInfo() {
    return WebContainerActivator.getInstance().getAccountInfo();
  }
}
