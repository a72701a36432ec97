package weblogic.management.rest.lib.utils;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * An extension of the REST application, found through ServiceLoader: it registers its resources
 * and providers on the application's resource config.
 */
public interface ResourceInitializer {
  /**
   * ServiceLoader finds an implementation only through a META-INF/services entry for this
   * interface, and it needs a public no-argument constructor.
   */
  void initialize(ResourceConfig resourceConfig) throws Exception;
}
