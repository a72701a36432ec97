// Stand-in for the outside library org.glassfish.admin.rest: gives bare error responses a JSON body with a failure message.
package org.glassfish.admin.rest.adapter;

import java.io.IOException;
import java.lang.annotation.Annotation;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.glassfish.admin.rest.model.ResponseBody;

/**
 * For a response with status 400 or more that has no entity (e.g. 404 or 405 from request
 * matching) or only a plain text entity (a String not typed as JSON), sets a ResponseBody with
 * one failure message (the text, or else the reason phrase of the status), so that clients always
 * get the {"messages": [..]} error shape as JSON. Other entities are left alone.
 */
@Provider
public class ExceptionFilter implements ContainerResponseFilter {

  private static final Annotation[] NO_ANNOTATIONS = new Annotation[0];

  @Override
  public void filter(ContainerRequestContext request, ContainerResponseContext response)
      throws IOException {
    if (response.getStatus() < 400 || HttpMethod.HEAD.equals(request.getMethod())) {
      return;
    }
    Object entity = response.getEntity();
    if (entity != null && !(entity instanceof String)) {
      return;
    }
    MediaType type = response.getMediaType();
    if (entity != null && type != null && "application".equals(type.getType())
        && type.getSubtype().endsWith("json")) {
      // Text that already is JSON (e.g. an error body written by an exception mapper).
      return;
    }
    String message = (entity != null) ? ((String) entity).trim() : "";
    if (message.isEmpty()) {
      message = response.getStatusInfo().getReasonPhrase();
    }
    ResponseBody rb = new ResponseBody(false);
    rb.addFailure(message);
    response.setEntity(rb, NO_ANNOTATIONS, MediaType.APPLICATION_JSON_TYPE);
  }
}
