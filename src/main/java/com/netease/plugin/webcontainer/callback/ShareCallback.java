/*
 * Mutable holder for the name of the page function that a share result calls.
 */
package com.netease.plugin.webcontainer.callback;

public class ShareCallback {

  public String methodName;
}
