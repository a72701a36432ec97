package weblogic.management.rest.lib.bean.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The per-web-app registry of the resources that serve bean types and properties.
 */
public class BeanResourceRegistry {

  private static final Map<ClassLoader, BeanResourceRegistry> REGISTRIES =
      new ConcurrentHashMap<ClassLoader, BeanResourceRegistry>();

  public static BeanResourceRegistry instance() {
    return REGISTRIES.computeIfAbsent(webAppLoader(), l -> new BeanResourceRegistry());
  }

  /** Drops this web app's registry when the web app goes away. */
  public static void removeWebApp() {
    REGISTRIES.remove(webAppLoader());
  }

  private static ClassLoader webAppLoader() {
    return Thread.currentThread().getContextClassLoader();
  }
}
