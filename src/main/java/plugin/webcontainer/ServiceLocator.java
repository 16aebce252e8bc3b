/*
 * Looks up a registered service by name through the activator's BundleContext.
 */
package plugin.webcontainer;

import com.netease.plugin.webcontainer.WebContainerActivator;

public class ServiceLocator {

  public static Object getService(String name) {
    return WebContainerActivator.getInstance().getBundleContext().getService(name);
  }
}
