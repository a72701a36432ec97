package weblogic.management.rest.utils;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.utils.ExceptionUtil;

/**
 * Turns an exception that no resource handled into a JSON error response; a
 * WebApplicationException keeps its own response, with its message as the body where it has none.
 */
@Provider
public class ExceptionMapper implements javax.ws.rs.ext.ExceptionMapper<Throwable> {

  @Context
  private HttpServletRequest request;

  @Override
  public Response toResponse(Throwable t) {
    Response.ResponseBuilder builder;
    if (t instanceof WebApplicationException) {
      Response response = ((WebApplicationException) t).getResponse();
      // A response that already has a body is returned untouched and is not logged.
      if (response.hasEntity()) {
        return response;
      }
      builder = Response.fromResponse(response);
    } else {
      // Only exceptions other than WebApplicationException are logged; those get status 500.
      ExceptionUtil.log(request, t);
      builder = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
    }
    // Falls back to toString when there is no message, so the failure text is never null. The
    // builder keeps the status of a WebApplicationException.
    ResponseBody body = new ResponseBody(false).addFailure(t.getMessage() != null ? t.getMessage() : t.toString());
    return builder.entity(body).type(MediaType.APPLICATION_JSON_TYPE).build();
  }
}
