/*
 * Empty service interface whose class name serves as its lookup key.
 */
package com.netease.plugin.webcontainer.service;

public interface WebViewWrapperService {
}
