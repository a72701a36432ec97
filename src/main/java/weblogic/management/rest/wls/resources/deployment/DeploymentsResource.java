package weblogic.management.rest.wls.resources.deployment;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.wls.model.Deployment;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.WlsDeploymentUtils;

/**
 * Provides access to resources for deployments (applications and libraries) in the domain.
 */
public class DeploymentsResource extends BaseResource {

    /**
     * Returns the collection of deployments.
     * <pre>
     *  curl -X GET http://host:port/management/weblogic/version/deployments
     * </pre>
     * @param include Use the <i>__includeFields</i> query parameter to request only the specified fields.
     * @param exclude Use the <i>__excludeFields</i> query parameter to specify fields to exclude.
     * @return Response containing list of deployments (applications and libraries)
     */
    @GET
    @Produces("application/json")
    public RestCollectionResponseBody<Deployment> getDeployments(@QueryParam("__includeFields") String include, @QueryParam("__excludeFields") String exclude)
    throws Exception {
        // No key field is given here because items are added with their type and name and an
        // explicit link.
        RestCollectionResponseBody<Deployment> rb = restCollectionResponseBody(Deployment.class, null, getParentUri());
        addResourceLink(rb, "inspect");
        addResourceLink(rb, "application");
        addResourceLink(rb, "library");

        for (WorkResult<String, JSONObject> result : WlsDeploymentUtils.getDeployments(getRequest(), getFilter(include, exclude))) {
            if (result.succeeded()) {
                Deployment model = getTypedModel(Deployment.class, result.getResult());
                String name = model.getName();
                // Any type other than "application" is treated as a library in the item URI.
                String typeInUri = "application".equals(model.getType()) ? "application" : "library";
                // Example: an application named "shop" links to application/id/shop under this
                // resource.
                rb.addItem(model, typeInUri, name, getSubUri(typeInUri, "id", name));
            }
            else {
                rb.addFailure(result.getFailure());
            }
        }
        return rb; 
    }

    /**
     * Always includes the name and type fields, which are needed to build the item links.
     */
    @Override
    protected JsonFilter getFilter(String include, String exclude) throws Exception {
        // The name,type filter is inserted at position 0 so those fields survive any caller
        // include or exclude filter.
        return super.getFilter(include, exclude, null).addFilter(new JsonFilter.IncludeFilter(getLocale(), "name,type"), 0);
    }

    @Path("inspect")
    public InspectDeploymentResource getInspectDeploymentResource() throws Exception {
        return getSubResource(InspectDeploymentResource.class);
    }

    @Path("application")
    public ApplicationsResource getApplicationsResource() throws Exception {
        return getSubResource(ApplicationsResource.class);
    }

    @Path("library")
    public LibrariesResource getLibrariesResource() throws Exception {
        return getSubResource(LibrariesResource.class);
    }
}
