package plugin.webcontainer;

import android.net.Uri;
import android.webkit.WebView;

import com.netease.plugin.webcontainer.JsPluginRegistry;
import com.netease.plugin.webcontainer.WebContainerActivator;
import com.netease.plugin.webcontainer.activities.BaseWebViewActivity;

import org.json.JSONObject;

import java.util.Map;

public class WebViewBridge {

  /**
   * Static and settable; the activator test shows it becomes CPJsBridgeReady for the Caipiao app.
   */
  public static String readyEventName = "LDJsBridgeReady";
  private static final String TAG = "WebViewBridge";
  private final BaseWebViewActivity activity;
  private final WebView webView;
  private final JsPluginRegistry registry;

  public WebViewBridge(BaseWebViewActivity activity, WebView webView) {
    this.activity = activity;
    this.webView = webView;
    // The registry is taken from the activator once, when the bridge is created.
    this.registry = WebContainerActivator.getInstance().getJsPluginRegistry();
  }

  public BaseWebViewActivity getActivity() {
    return activity;
  }

  public WebView getWebView() {
    return webView;
  }

  public void injectBridge() {
    // def walks the dotted name on window and creates missing parts, so 'CPJsApi.ui.setOptionMenu'
    // creates CPJsApi.ui; it skips names that are already defined. The stub takes args first when
    // hasArgs, then the callback when hasCallback. It stores a function callback as
    // window['__ldjsbridge_cb0'], '__ldjsbridge_cb1' and so on, and passes that name along.
    StringBuilder js = new StringBuilder("javascript:(function(){var n=0;function def(name,hasArgs,hasCallback){"
            + "var o=window,p=name.split('.');for(var i=0;i<p.length-1;i++){o=o[p[i]]=o[p[i]]||{};}"
            + "if(o[p[i]])return;o[p[i]]=function(){var a=hasArgs?arguments[0]:null,"
            + "c=hasCallback?arguments[hasArgs?1:0]:null,cb='';"
            + "if(typeof c=='function'){cb='__ldjsbridge_cb'+(n++);window[cb]=c;}"
            + "location.href='ldjsbridge://call?name='+encodeURIComponent(name)+'&args='"
            + "+encodeURIComponent(JSON.stringify(a||{}))+'&callback='+cb;};}");
    // The booleans append as true or false; for example, a mapping with both flags set appends
    // def('a.b',true,true);.
    for (JsPluginRegistry.JsMapping mapping : registry.getMappings().values()) {
      js.append("def('").append(mapping.jsName).append("',").append(mapping.hasArgs).append(',')
              .append(mapping.hasCallback).append(");");
    }
    webView.loadUrl(js.append("})()").toString());
  }

  public void dispatchEvent(String name) {
    // Creates and dispatches a bubbling, cancelable event of that name on document.
    webView.loadUrl("javascript:(function(){var e=document.createEvent('Events');e.initEvent('" + name
            + "',true,true);document.dispatchEvent(e);})()");
  }

  public void handleBridgeUrl(String url) {
    // Query values come back decoded, so args is the JSON text that the stub encoded.
    Map<String, String> query = UriParser.parseQuery(Uri.parse(url));
    JsPluginRegistry.JsMapping mapping = registry.getMappings().get(query.get("name"));
    // Names without a mapping are logged and dropped.
    if (mapping == null) {
      WebLogger.debug(TAG, "no js mapping for %s", url);
      return;
    }
    try {
      Object plugin = registry.getPlugin(mapping.pluginName);
      String args = query.get("args");
      // Plugin methods must be public and take exactly (WebViewBridge, JSONObject, String); empty
      // args become {}. Any failure, such as bad JSON, a missing plugin or method, or an exception
      // thrown inside the method, is logged and not rethrown.
      plugin.getClass().getMethod(mapping.methodName, WebViewBridge.class, JSONObject.class, String.class)
              .invoke(plugin, this, new JSONObject(StringUtil.isEmpty(args) ? "{}" : args), query.get("callback"));
    } catch (Exception e) {
      WebLogger.debug(TAG, "js call %s failed: %s", url, e);
    }
  }

  public void callback(String callback, Object result) {
    // Does nothing without a callback name; the result is inserted through toString, so a callback
    // cb0 with result true gives javascript:cb0(true).
    if (!StringUtil.isEmpty(callback)) {
      webView.loadUrl("javascript:" + callback + "(" + result + ")");
    }
  }
}
