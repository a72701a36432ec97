/*
 * Serves a JSON collection of servers and routes per-server paths to a sub-resource. getServers
 * asks ServerUtils for one work result per server, narrowed by the include and exclude field
 * lists. Each success becomes a typed Server item keyed by its name. Each failure is recorded on
 * the same body, so one failing server does not abort the listing.
 */
package weblogic.management.rest.wls.resources.server;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;

import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.wls.model.Server;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.ServerUtils;

public class ServersResource extends BaseResource {

    @GET
    @Produces("application/json")
    public RestCollectionResponseBody<Server> getServers(@QueryParam("__includeFields") String include,
                                                         @QueryParam("__excludeFields") String exclude) throws Exception {
        RestCollectionResponseBody<Server> rb = restCollectionResponseBody(Server.class, "items.name", getParentUri());

        for (WorkResult<String, JSONObject> result : ServerUtils.getServers(getRequest(),
                                                                            getFilter(include, exclude))) {
            // Failures are added to the body instead of thrown, so one response can hold both
            // server items and per-server failures.
            if (result.succeeded()) {
                Server model = getTypedModel(Server.class, result.getResult());
                rb.addItem(model, model.getName());
            } else {
                rb.addFailure(result.getFailure());
            }
        }
        return rb;
    }

    /**
     * Paths under id/{server} are handed to a ServerResource instance, which reads the server name
     * from that path segment.
     */
    @Path("id/{server}")
    public ServerResource getServerResource() throws Exception {
        return getSubResource(ServerResource.class);
    }
}
