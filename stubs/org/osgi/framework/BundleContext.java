// Stand-in for the plug-in framework's BundleContext: keeps services by name, and registers the host app's stand-in services as the host would before any plug-in starts.
package org.osgi.framework;

import android.content.Context;

import com.netease.tech.baseservice.AccountInfoService;
import com.netease.tech.baseservice.AppInfoService;
import com.netease.tech.uibus.UIBusService;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

/**
 * Services are kept in a name-keyed map.
 */
public class BundleContext {

  private final Context context;
  private final Map<String, Object> services = new HashMap<>();

  public BundleContext(Context context) {
    this.context = context;
    registerService(AppInfoService.class.getName(), new AppInfoService(), null);
    registerService(AccountInfoService.class.getName(), new AccountInfoService(), null);
    registerService(UIBusService.class.getName(), new UIBusService(context), null);
  }

  /**
   * Properties are ignored and nothing is returned, unlike OSGi, which returns a
   * ServiceRegistration.
   */
  public void registerService(String name, Object service, Dictionary<String, ?> properties) {
    services.put(name, service);
  }

  public Object getService(String name) {
    return services.get(name);
  }

  public Context getAPKContext() {
    return context;
  }
}
