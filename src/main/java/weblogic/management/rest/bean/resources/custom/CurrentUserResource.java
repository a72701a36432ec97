/*
 * Serves information about the requesting user as JSON. GET turns the fields, excludeFields, links
 * and excludeLinks query parameters into a single query object, builds a response body with parent
 * and self links, and fills the entity from CurrentUserUtils for the current request. OPTIONS,
 * POST, PUT and DELETE are declared, but each hands straight to the inherited options, post, put
 * or delete method, so BaseResource decides what they return.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

import weblogic.management.rest.bean.utils.custom.CurrentUserUtils;
import weblogic.management.rest.lib.bean.resources.BaseResource;

public class CurrentUserResource extends BaseResource {
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response jaxrsGet(@QueryParam("fields") String includeFields,
            @QueryParam("excludeFields") String excludeFields,
            @QueryParam("links") String includeLinks,
            @QueryParam("excludeLinks") String excludeLinks) throws Exception {
        return ok(get(includeFields, excludeFields, includeLinks, excludeLinks));
    }

    protected RestJsonResponseBody get(String includeFields, String excludeFields,
            String includeLinks, String excludeLinks) throws Exception {
        // One query object drives both filters. The links filter is applied when the body is
        // created, and the properties filter is passed to CurrentUserUtils along with the request.
        // As a result, the fields and excludeFields values shape the entity, and the links and
        // excludeLinks values shape the links.
        JSONObject query = getQuery(includeFields, excludeFields, includeLinks, excludeLinks);
        RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(query));
        rb.addParentResourceLink(getParentUri());
        rb.addSelfResourceLinks(getSubUri(new String[0]));
        rb.setEntity(CurrentUserUtils.getCurrentUserInfo(getRequest(), getPropertiesFilter(query)));
        return rb;
    }

    @OPTIONS
    @Produces(MediaType.APPLICATION_JSON)
    public Response jaxrsOptions() throws Exception {
        return options();
    }

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response jaxrsPost() throws Exception {
        return post();
    }

    @PUT
    @Produces(MediaType.APPLICATION_JSON)
    public Response jaxrsPut() throws Exception {
        return put();
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response jaxrsDelete() throws Exception {
        return delete();
    }
}
