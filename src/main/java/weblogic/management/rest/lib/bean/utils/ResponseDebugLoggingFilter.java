/*
 * A JAX-RS response filter that, only while its debug logger is enabled, logs one entry per
 * response. The entry holds the status, the request's method and URI, every response header and,
 * for a ResponseBody entity, its JSON text.
 */
package weblogic.management.rest.lib.bean.utils;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.ext.Provider;

import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.model.ResponseBody;

/**
 * Logs each response (status, headers and a JSON body) when debugging is on.
 */
@Provider
public class ResponseDebugLoggingFilter implements ContainerResponseFilter {

  private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ResponseDebugLoggingFilter.class);

  public ResponseDebugLoggingFilter() {
  }

  @Override
  public void filter(ContainerRequestContext request, ContainerResponseContext response) throws IOException {
    if (DEBUG.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder("REST response ");
      sb.append(response.getStatus()).append(" to ").append(request.getMethod()).append(' ')
          .append(request.getUriInfo().getRequestUri());
      // Unlike the request filter, no header is left out here.
      for (String name : response.getHeaders().keySet()) {
        sb.append("\n  ").append(name).append(": ").append(response.getHeaders().get(name));
      }
      Object entity = response.getEntity();
      // Entities of other types, such as raw bytes, are not logged. If turning a ResponseBody into
      // JSON fails, its toString is logged instead.
      if (entity instanceof ResponseBody) {
        try {
          sb.append("\n").append(((ResponseBody) entity).toJson().toString());
        } catch (Exception e) {
          sb.append("\n").append(entity);
        }
      }
      DEBUG.debug(sb.toString());
    }
  }
}
