/*
 * Holds the single process-wide state of the web container. start registers the WebView, JS plugin
 * and wrapper services with the bundle context, classifies the host package to decide which JS
 * plugins and mappings go into the shared JsPluginRegistry, and reads a custom URL scheme from the
 * manifest. Other classes reach this state through getInstance, so start must run before the
 * registry, the app-kind flags or the custom scheme are read; until then they are null or false.
 * Service getters look services up through ServiceLocator, some of them lazily on first use.
 */
package com.netease.plugin.webcontainer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.plugin.webcontainer.caipiao.jsplugin.AccountJsPlugin;
import com.netease.plugin.webcontainer.caipiao.jsplugin.CaipiaoJsApi;
import com.netease.plugin.webcontainer.caipiao.jsplugin.CommonJsPlugin;
import com.netease.plugin.webcontainer.caipiao.jsplugin.IdentityJsPlugin;
import com.netease.plugin.webcontainer.caipiao.jsplugin.UiJsPlugin;
import com.netease.plugin.webcontainer.jsbridge.service.JSPluginService;
import com.netease.plugin.webcontainer.service.WebViewEventListener;
import com.netease.plugin.webcontainer.service.WebViewService;
import com.netease.plugin.webcontainer.service.WebViewWrapperService;
import com.netease.tech.baseservice.AccountInfo;
import com.netease.tech.baseservice.AccountInfoService;
import com.netease.tech.baseservice.AppInfoService;
import com.netease.tech.uibus.UIBusService;

import org.osgi.framework.BundleContext;

import plugin.webcontainer.ServiceLocator;
import plugin.webcontainer.WebViewBridge;

public class WebContainerActivator {

  /**
   * Created eagerly when the class loads; the private constructor keeps this the only instance.
   */
  private static WebContainerActivator instance = new WebContainerActivator();
  private JsPluginRegistry jsPluginRegistry;
  private WebViewEventListener eventListener;
  private AppInfoService appInfoService;
  private UIBusService uiBusService;
  private AccountInfoService accountInfoService;
  private BundleContext bundleContext;
  /**
   * Set once in start from the package name and false before that; isPluginApp also counts ssqApp,
   * which has no getter of its own.
   */
  private boolean caipiaoApp;
  private boolean ssqApp;
  private boolean hygApp;
  /**
   * Null unless the manifest meta-data holds CUSTOM_SCHEME; it may hold an empty string, in which
   * case UrlUtils is left unchanged.
   */
  private String customScheme;


  /**
   * Accepts names that begin with the prefix and have exactly three dot-separated segments. Extra
   * letters glued onto the last segment still give three segments, which is why the name ending in
   * caipiaohyg is excluded here and matched by isHygPackage instead. The ssq package compared in
   * start has four segments and so fails this test. Null or empty gives false.
   */
  private boolean isCaipiaoPackage(String pkgName) {
    return !TextUtils.isEmpty(pkgName) && pkgName.startsWith("com.netease.caipiao") && pkgName.split("\\.").length == 3 &&
            !pkgName.endsWith("caipiaohyg");
  }

  private boolean isHygPackage(String pkgName) {
    return !TextUtils.isEmpty(pkgName) && (pkgName.startsWith("com.netease.hyg") || pkgName.equals("com.netease.caipiaohyg"));
  }

  /**
   * Order matters: the registry must exist before it is registered as the JSPluginService and
   * before plugins are added, and each addJsMapping names a plugin key added just above it.
   */
  public void start(BundleContext context) {
    this.bundleContext = context;
    // Looked up eagerly here; getAppInfoService repeats the lookup if this returned null, but
    // getUIBusService does not.
    appInfoService = (AppInfoService) ServiceLocator.getService(AppInfoService.class.getName());
    uiBusService = (UIBusService) ServiceLocator.getService(UIBusService.class.getName());

    this.jsPluginRegistry = new JsPluginRegistry();

    context.registerService(WebViewService.class.getName(), new WebViewServiceImpl(), null);
    context.registerService(JSPluginService.class.getName(), jsPluginRegistry, null);
    context.registerService(WebViewWrapperService.class.getName(), new WebViewWrapperServiceImpl(), null);

    String pkgName = context.getAPKContext().getPackageName();
    this.caipiaoApp = isCaipiaoPackage(pkgName);
    this.ssqApp = "com.netease.caipiao.ssq".equals(pkgName);
    this.hygApp = isHygPackage(pkgName);

    if (caipiaoApp) {
      // Changes the static event name that PageWebViewClient dispatches after injecting the
      // bridge, so it must be set before the first page finishes.
      WebViewBridge.readyEventName = "CPJsBridgeReady";
      CaipiaoJsApi.setPrefix(context.getAPKContext().getPackageName() + "_");

      jsPluginRegistry.addJSPlugin("account", new AccountJsPlugin());
      jsPluginRegistry.addJSPlugin("common", new CommonJsPlugin());
      jsPluginRegistry.addJSPlugin("Identity", new IdentityJsPlugin());

      // Arguments are plugin key, method, JS-side name and two flags passed through unchanged;
      // only onCookieFinished and Verify pass false as the second flag.
      jsPluginRegistry.addJsMapping("account", "login", "CPJsApi.account.login", true, true);
      jsPluginRegistry.addJsMapping("account", "onCookieFinished", "CPJsApi.account.onCookieFinished", true, false);
      jsPluginRegistry.addJsMapping("common", "isAppInstalled", "CPJsApi.common.isappinstalled", true, true);
      jsPluginRegistry.addJsMapping("common", "openurl", "CPJsApi.common.openurl", true, true);
      jsPluginRegistry.addJsMapping("common", "onPostNotification", "CPJsApi.common.onPostNotification", true, true);
      jsPluginRegistry.addJsMapping("Identity", "Verify", "CPJsApi.Identity.Verify", true, false);
    }
    // The ui plugin is shared by both app kinds; the ssq package matches neither test and gets
    // none of these plugins.
    if (caipiaoApp || hygApp) {
      jsPluginRegistry.addJSPlugin("ui", new UiJsPlugin());
      jsPluginRegistry.addJsMapping("ui", "setOptionMenu", "CPJsApi.ui.setOptionMenu", true, true);
      jsPluginRegistry.addJsMapping("ui", "setToolbarMenu", "CPJsApi.ui.setToolbarMenu", true, true);
    }

    // Run last, so a failure while reading the manifest cannot skip plugin registration.
    readCustomScheme(context.getAPKContext().getApplicationContext());
  }

  public String getCustomScheme() {
    return customScheme;
  }

  /**
   * Any exception, such as the package not being found, is printed and swallowed, leaving
   * customScheme as it was.
   */
  private void readCustomScheme(Context context) {
    try {
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager
              .GET_META_DATA);
      if (appInfo.metaData != null && appInfo.metaData.get("CUSTOM_SCHEME") != null) {
        customScheme = appInfo.metaData.get("CUSTOM_SCHEME").toString();
        if (!TextUtils.isEmpty(customScheme)) {
          // Only a non-empty value is pushed to the static UrlUtils field, so an empty string is
          // kept here yet does not override UrlUtils.
          UrlUtils.customScheme = customScheme;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isCaipiaoApp() {
    return caipiaoApp;
  }

  public boolean isHygApp() {
    return hygApp;
  }

  public boolean isPluginApp() {
    return isCaipiaoApp() || ssqApp || hygApp;
  }

  public BundleContext getBundleContext() {
    return bundleContext;
  }

  private WebContainerActivator() {
  }

  public static WebContainerActivator getInstance() {
    return instance;
  }

  public JsPluginRegistry getJsPluginRegistry() {
    return jsPluginRegistry;
  }

  public void setEventListener(WebViewEventListener listener) {
    this.eventListener = listener;
  }

  public WebViewEventListener getEventListener() {
    return eventListener;
  }

  /**
   * Repeats the lookup on every call while it keeps returning null; once found, the reference is
   * kept.
   */
  public AppInfoService getAppInfoService() {
    if (this.appInfoService == null) {
      this.appInfoService = (AppInfoService) ServiceLocator.getService(AppInfoService.class.getName());
    }
    return appInfoService;
  }

  public AccountInfoService getAccountInfoService() {
    if (this.accountInfoService == null) {
      this.accountInfoService = (AccountInfoService) ServiceLocator.getService(AccountInfoService.class.getName());
    }
    return accountInfoService;
  }

  /**
   * Null when no account service is registered; otherwise whatever that service returns.
   */
  public AccountInfo getAccountInfo() {
    return getAccountInfoService() == null ? null : getAccountInfoService().getAccountInfo();
  }

  public UIBusService getUIBusService() {
    return uiBusService;
  }
}
