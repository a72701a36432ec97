/*
 * Handles a POST that restarts the server named in the path. It passes the __detached flag
 * (default false) to ServerOperationUtils.restart, then hands the OperationResult and
 * restart-specific messages to the shared getJobResponse, which chooses the response status and
 * body.
 */
package weblogic.management.rest.wls.resources.server;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.ServerOperationUtils;

/**
 * This class manages a server's "restart" operation.
 */
public class RestartServerResource extends ServerOperationResource {

  @POST
  @Produces("application/json")
  public Response restartServer(
      @QueryParam("__detached")
      @DefaultValue("false")
      boolean detached,
      @PathParam("server")
      String name) throws Exception {

    return getJobResponse(name,
        ServerOperationUtils.restart(getRequest(), name, detached),
        new RestartJobMessages());
  }
}
