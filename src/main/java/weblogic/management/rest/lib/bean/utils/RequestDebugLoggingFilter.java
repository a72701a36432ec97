/*
 * A JAX-RS request filter that, only while its debug logger is enabled, writes one multi-line log
 * entry per request with the method, the full request URI and each header with its values.
 */
package weblogic.management.rest.lib.bean.utils;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

import org.glassfish.admin.rest.debug.DebugLogger;

/**
 * Logs each request (method, URI, headers) when debugging is on.
 */
@Provider
public class RequestDebugLoggingFilter implements ContainerRequestFilter {

  private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(RequestDebugLoggingFilter.class);

  public RequestDebugLoggingFilter() {
  }

  @Override
  public void filter(ContainerRequestContext request) throws IOException {
    if (DEBUG.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder("REST request ");
      sb.append(request.getMethod()).append(' ').append(request.getUriInfo().getRequestUri());
      for (String name : request.getHeaders().keySet()) {
        // Authorization and Cookie are matched without regard to case and left out of the log;
        // every other header is printed with its whole value list.
        if (!"Authorization".equalsIgnoreCase(name) && !"Cookie".equalsIgnoreCase(name)) {
          sb.append("\n  ").append(name).append(": ").append(request.getHeaders().get(name));
        }
      }
      DEBUG.debug(sb.toString());
    }
  }
}
