/*
 * Holds plugin objects by name, plus a table that maps JavaScript function names to a plugin
 * method. WebViewBridge reads this table both to generate the page-side stubs and to dispatch
 * calls from the page to the right plugin method.
 */
package com.netease.plugin.webcontainer;

import com.netease.plugin.webcontainer.jsbridge.service.JSPluginService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsPluginRegistry implements JSPluginService {

  /**
   * Adding a plugin under a name that is already taken replaces the earlier object.
   */
  private final Map<String, Object> plugins = new HashMap<>();
  /**
   * Keyed by jsName and kept in insertion order, so stubs are defined in registration order;
   * registering the same jsName again replaces its entry but keeps its first position.
   */
  private final Map<String, JsMapping> mappings = new LinkedHashMap<>();

  public void addJSPlugin(String name, Object plugin) {
    plugins.put(name, plugin);
  }

  public void addJsMapping(String pluginName, String methodName, String jsName, boolean hasArgs, boolean hasCallback) {
    mappings.put(jsName, new JsMapping(pluginName, methodName, jsName, hasArgs, hasCallback));
  }

  public Object getPlugin(String name) {
    return plugins.get(name);
  }

  /**
   * The live map is returned, so callers also see mappings added later.
   */
  public Map<String, JsMapping> getMappings() {
    return mappings;
  }

  /**
   * hasArgs and hasCallback tell the generated stub which of its call arguments are the args
   * object and which is the callback.
   */
  public static class JsMapping {
    public final String pluginName;
    public final String methodName;
    public final String jsName;
    public final boolean hasArgs;
    public final boolean hasCallback;

    JsMapping(String pluginName, String methodName, String jsName, boolean hasArgs, boolean hasCallback) {
      this.pluginName = pluginName;
      this.methodName = methodName;
      this.jsName = jsName;
      this.hasArgs = hasArgs;
      this.hasCallback = hasCallback;
    }
  }
}
