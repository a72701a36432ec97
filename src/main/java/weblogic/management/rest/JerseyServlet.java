/*
 * Runs the Jersey servlet container, and when the servlet is destroyed calls removeWebApp on
 * BeanResourceRegistry and CompositeUtil before the container's own shutdown.
 */
package weblogic.management.rest;

import org.glassfish.admin.rest.composite.CompositeUtil;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;

import weblogic.management.rest.lib.bean.utils.BeanResourceRegistry;

public class JerseyServlet extends ServletContainer {

  private static final DebugLogger DEBUG = DebugLogger
      .getDebugLogger(JerseyServlet.class);

  public JerseyServlet() {
    super();
  }

  /**
   * Serves the given configuration, such as an Application instance.
   */
  public JerseyServlet(ResourceConfig resourceConfig) {
    super(resourceConfig);
  }

  @Override
  public void destroy() {
    BeanResourceRegistry.removeWebApp();
    CompositeUtil.removeWebApp();
    super.destroy();
  }
}
