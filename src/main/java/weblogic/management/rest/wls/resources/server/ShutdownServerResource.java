/*
 * Handles a POST that shuts down the server named in the path. The shutdown call to
 * ServerOperationUtils gets the detached and force flags, both false when absent. Its result is
 * wrapped by the inherited getJobResponse together with shutdown-specific job messages.
 */
package weblogic.management.rest.wls.resources.server;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.ServerOperationUtils;

public class ShutdownServerResource extends ServerOperationResource {
    
    @POST
    @Produces("application/json")
    public Response shutdownServer(@QueryParam("__detached")  @DefaultValue("false") boolean detached,
                                   @QueryParam("force")  @DefaultValue("false") boolean force,
                                   @PathParam("server") String name) throws Exception {
        return getJobResponse(name, ServerOperationUtils.shutdown(getRequest(), name, detached, force),
                new ServerOperationResource.ShutdownJobMessages());
    }
}
