/*
 * Handles a POST that resumes the server named in the path. ServerOperationUtils.resume runs with
 * the __detached flag and a new WlsTargetFilter, and getJobResponse turns the outcome into a
 * not-found, bad-request, accepted or completed response using the resume messages.
 */
package weblogic.management.rest.wls.resources.server;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.ServerOperationUtils;
import weblogic.management.rest.wls.utils.WlsTargetFilter;

/**
 * This class manages a server's "resume" operation.
 */
public class ResumeServerResource extends ServerOperationResource {

  @POST
  @Produces("application/json")
  public Response resumeServer(
      @QueryParam("__detached")
      @DefaultValue("false")
      boolean detached,
      @PathParam("server")
      String name) throws Exception {

    return getJobResponse(name,
        ServerOperationUtils.resume(getRequest(), name, detached,
            new WlsTargetFilter()),
        new ResumeJobMessages());
  }
}
