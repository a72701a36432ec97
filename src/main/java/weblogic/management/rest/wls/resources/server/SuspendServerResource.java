/*
 * Handles a POST that suspends the server named in the path. Unlike start and shutdown in this
 * package, the suspend call also receives a new WlsTargetFilter. Detached defaults to false, and
 * the result is wrapped by getJobResponse with suspend-specific job messages.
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

public class SuspendServerResource extends ServerOperationResource {
    
    @POST
    @Produces("application/json")
    public Response suspendServer(@QueryParam("__detached")  @DefaultValue("false") boolean detached,
                                  @PathParam("server") String name) throws Exception {
        return getJobResponse(name,
                ServerOperationUtils.suspend(getRequest(), name, detached, new WlsTargetFilter()),
                new ServerOperationResource.SuspendJobMessages());
    }
}
