/*
 * Entry point for the host application: starts the activator with a BundleContext wrapping the
 * application.
 */
package plugin.webcontainer;

import android.app.Application;

import com.netease.plugin.webcontainer.WebContainerActivator;

import org.osgi.framework.BundleContext;

public class PluginInitializer {

  public static void init(Application app) {
    WebContainerActivator.getInstance().start(new BundleContext(app));
  }
}
