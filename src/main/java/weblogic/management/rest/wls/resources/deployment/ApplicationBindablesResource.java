/*
 * Serves the bindables of one deployed application, named by the "application" path parameter that
 * the enclosing application resource's URI supplies. A GET reads the bindables through
 * ApplicationBindableUtils and turns them into the ApplicationBindables model. A POST converts the
 * posted model back to JSON and hands it to the same utility class to apply.
 */
package weblogic.management.rest.wls.resources.deployment;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.ApplicationBindables;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.ApplicationBindableUtils;

public class ApplicationBindablesResource extends BaseResource {

    @GET
    @Produces("application/json")
    public RestModelResponseBody<ApplicationBindables> getApplicationBindables(@PathParam("application") String name) throws Exception {
        // A null typed model is the only sign of an unknown application, and it becomes a
        // not-found error carrying the requested name.
        ApplicationBindables model = getTypedModel(ApplicationBindables.class, ApplicationBindableUtils.getBindables(getRequest(), name));
        if (model == null) {
            throw notFound(formatter().msgNotFound(name));
        }
        // The parent URI becomes the parent link of the body, so the bindables point back to their
        // application.
        RestModelResponseBody<ApplicationBindables> rb = restModelResponseBody(ApplicationBindables.class, getParentUri(), model);
        return rb;
    }

    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public Response updateBindables(@PathParam("application") String name, ApplicationBindables model)
    throws Exception {
        // The utility's update result and the application name go to updated(), which builds the
        // reply.
        return updated(ApplicationBindableUtils.updateApplicationBindables(getRequest(), name, getJsonModel(model)), name);
    }
}
