/*
 * Checks what starting the activator registers: the three services, the Caipiao JavaScript names
 * in order, the ready event name and the custom scheme. It also checks how the package name picks
 * the app type and the plugins.
 */
package com.netease.plugin.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;

import com.netease.plugin.webcontainer.jsbridge.service.JSPluginService;
import com.netease.plugin.webcontainer.service.WebViewService;
import com.netease.plugin.webcontainer.service.WebViewWrapperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.BundleContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import plugin.webcontainer.ServiceLocator;
import plugin.webcontainer.WebViewBridge;

@RunWith(RobolectricTestRunner.class)
public class WebContainerActivatorTest {

  private final WebContainerActivator activator = WebContainerActivator.getInstance();

  @Test
  public void appStartRegistersServicesAndCaipiaoApi() {
    assertTrue(ServiceLocator.getService(WebViewService.class.getName()) instanceof WebViewService);
    // The JavaScript plugin service is the very registry instance that the activator holds.
    assertTrue(ServiceLocator.getService(JSPluginService.class.getName()) == activator.getJsPluginRegistry());
    assertTrue(ServiceLocator.getService(WebViewWrapperService.class.getName()) instanceof WebViewWrapperService);
    assertTrue(activator.isCaipiaoApp());
    assertEquals("CPJsBridgeReady", WebViewBridge.readyEventName);
    // The expected order is the insertion order that the registry's LinkedHashMap keeps.
    assertEquals(Arrays.asList("CPJsApi.account.login", "CPJsApi.account.onCookieFinished",
            "CPJsApi.common.isappinstalled", "CPJsApi.common.openurl", "CPJsApi.common.onPostNotification",
            "CPJsApi.Identity.Verify", "CPJsApi.ui.setOptionMenu", "CPJsApi.ui.setToolbarMenu"),
            Arrays.asList(activator.getJsPluginRegistry().getMappings().keySet().toArray()));
    assertEquals("caipiaodemo", UrlUtils.customScheme);
  }

  /**
   * Flags read as [caipiao, hyg, plugin]. The shop package gives hyg and plugin with only the two
   * ui mappings, the ssq package gives plugin alone with no mappings, and an unrelated package
   * gives none; each start replaces the shared activator's state.
   */
  @Test
  public void appTypeFollowsPackageName() {
    start("com.netease.hyg.shop");
    assertEquals("[false, true, true]", types());
    assertEquals("[CPJsApi.ui.setOptionMenu, CPJsApi.ui.setToolbarMenu]",
            activator.getJsPluginRegistry().getMappings().keySet().toString());
    start("com.netease.caipiao.ssq");
    assertEquals("[false, false, true]", types());
    assertTrue(activator.getJsPluginRegistry().getMappings().isEmpty());
    start("com.netease.caipiaohyg");
    assertEquals("[false, true, true]", types());
    start("com.example.other");
    assertEquals("[false, false, false]", types());
    assertTrue(activator.getJsPluginRegistry().getMappings().isEmpty());
  }

  /**
   * Wraps the application so that only getPackageName changes, which lets the single activator be
   * restarted as different apps.
   */
  private void start(final String packageName) {
    Application app = RuntimeEnvironment.getApplication();
    activator.start(new BundleContext(new ContextWrapper(app) {
      @Override
      public String getPackageName() {
        return packageName;
      }
    }));
  }

  /**
   * Flag order is caipiao, hyg, plugin.
   */
  private String types() {
    return Arrays.toString(new boolean[]{activator.isCaipiaoApp(), activator.isHygApp(), activator.isPluginApp()});
  }
}
