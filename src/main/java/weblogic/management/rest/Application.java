/*
 * Builds the Jersey configuration for the REST application mounted at the root path. The
 * constructor registers Jettison JSON support, a CSRF protection filter, an exception filter and
 * mapper, and body readers and writers, including HTML, JSON and XML forms of collection and item
 * responses. It then passes this same configuration to each ResourceInitializer that ServiceLoader
 * finds, so extensions add their registrations on top of the built-in ones, and finally sets one
 * server property.
 */
package weblogic.management.rest;

import java.util.Iterator;
import java.util.ServiceLoader;

import javax.inject.Inject;
import javax.ws.rs.ApplicationPath;

import org.glassfish.admin.rest.adapter.ExceptionFilter;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.provider.ErrorResponseBodyWriter;
import org.glassfish.admin.rest.provider.ResponseBodyWriter;
import org.glassfish.admin.rest.readers.RestModelReader;
import org.glassfish.jersey.jettison.JettisonConfig;
import org.glassfish.jersey.jettison.JettisonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.CsrfProtectionFilter;

import weblogic.management.rest.lib.utils.ResourceInitializer;
import weblogic.management.rest.provider.CollectionResponseHtmlProvider;
import weblogic.management.rest.provider.CollectionResponseJsonProvider;
import weblogic.management.rest.provider.CollectionResponseXmlProvider;
import weblogic.management.rest.provider.ItemResponseHtmlProvider;
import weblogic.management.rest.provider.ItemResponseJsonProvider;
import weblogic.management.rest.provider.ItemResponseXmlProvider;
import weblogic.management.rest.utils.ExceptionMapper;

@ApplicationPath("/")
public class Application extends ResourceConfig {

  private static final DebugLogger DEBUG = DebugLogger
      .getDebugLogger(Application.class);

  @Inject
  public Application() {
    // The start time is taken before any registration, so the debug figure covers the built-in
    // providers and every extension initializer.
    long t1 = System.currentTimeMillis();

    register(JettisonConfig.DEFAULT);
    register(JettisonFeature.class);

    // Prevent CSRF attacks.
    register(CsrfProtectionFilter.class);

    // Register exception filter
    register(ExceptionFilter.class);

    register(ErrorResponseBodyWriter.class);
    register(ResponseBodyWriter.class);
    register(RestModelReader.class);

    register(CollectionResponseHtmlProvider.class);
    register(CollectionResponseJsonProvider.class);
    register(CollectionResponseXmlProvider.class);
    register(ItemResponseHtmlProvider.class);
    register(ItemResponseJsonProvider.class);
    register(ItemResponseXmlProvider.class);
    register(ExceptionMapper.class);

    loadExtensions();

    if (DEBUG.isDebugEnabled()) {
      long t2 = System.currentTimeMillis();
      DEBUG.debug("Total Resource Config time: " + (t2 - t1) + "ms");
    }

    // This is set after loadExtensions, so any value an extension put under this key is replaced
    // by false.
    property("jersey.config.wls.server.monitoring.enabled", false);
  }

  private void loadExtensions() {
    // ServiceLoader finds implementations listed in provider files on the class path; when none
    // are found the loop does nothing.
    Iterator<ResourceInitializer> i =
        ServiceLoader.load(ResourceInitializer.class).iterator();
    while (i.hasNext()) {
      ResourceInitializer initializer = i.next();
      try {
        if (DEBUG.isDebugEnabled()) {
          DEBUG.debug("Initializing extension "
              + initializer.getClass().getName());
        }
        initializer.initialize(this);
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }
}
