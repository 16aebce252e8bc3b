/*
 * Registration interface for JavaScript plugins; the service looked up under its class name is the
 * activator's JsPluginRegistry.
 */
package com.netease.plugin.webcontainer.jsbridge.service;

public interface JSPluginService {

  void addJSPlugin(String name, Object plugin);

  void addJsMapping(String pluginName, String methodName, String jsName, boolean hasArgs, boolean hasCallback);
}
