/*
 * Handles a POST that starts the server named in the path. It passes the detached flag, false when
 * absent, to ServerOperationUtils. The inherited getJobResponse then wraps the returned job with
 * start-specific messages.
 */
package weblogic.management.rest.wls.resources.server;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.ServerOperationUtils;

public class StartServerResource extends ServerOperationResource {
    
    @POST
    @Produces("application/json")
    public Response startServer(@QueryParam("__detached")  @DefaultValue("false") boolean detached,
                                @PathParam("server") String name) throws Exception {
        return getJobResponse(name, ServerOperationUtils.start(getRequest(), name, detached),
                new ServerOperationResource.StartJobMessages());
    }
}
