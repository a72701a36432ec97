/*
 * Root of the REST tree, mapped at /weblogic. GET returns one item for each name from
 * VersionUtils.getVersionNames and adds a "current" link to the latest version. Each item is
 * wrapped in its own response body so that it carries its own self link. The {versionName} locator
 * turns away unknown names before handing off to VersionResource. VersionResource then reads the
 * version name from the path on its own.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.bean.utils.custom.VersionUtils;
import weblogic.management.rest.lib.bean.resources.BaseResource;

@Path("/weblogic")
public class VersionsResource extends BaseResource {
  public VersionsResource() {
    // Does nothing
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsGet(
    @QueryParam("fields") String includeFields,
    @QueryParam("excludeFields") String excludeFields,
    @QueryParam("links") String includeLinks,
    @QueryParam("excludeLinks") String excludeLinks) throws Exception {

    return ok(get(includeFields, excludeFields, includeLinks, excludeLinks));
  }

  protected RestJsonResponseBody get(String includeFields, String excludeFields, String includeLinks,
    String excludeLinks) throws Exception {

    JSONObject query = getQuery(includeFields, excludeFields, includeLinks, excludeLinks);
    JsonFilter propertiesFilter = getPropertiesFilter(query);
    JsonFilter linksFilter = getLinksFilter(query);

    RestJsonResponseBody rb = restJsonResponseBody(linksFilter);
    // The collection's self links come before the "current" link.
    rb.addSelfResourceLinks(getSubUri());

    // The "current" link resolves to the sub-URI of VersionUtils.LATEST_VERSION_NAME, which makes
    // it an alias for whichever version that constant names.
    rb.addResourceLink("current", getSubUri(VersionUtils.LATEST_VERSION_NAME));

    // Items are filled in the order getVersionNames returns them. With no names, the entity list
    // is an empty array.
    JSONArray items = new JSONArray();
    for (String versionName : VersionUtils.getVersionNames()) {
      items.put(getVersion(versionName, propertiesFilter, linksFilter));
    }

    rb.setEntities(items);

    return rb;
  }

  /**
   * Each call uses a fresh response body, so every item's self link points at its own version. The
   * same links filter is applied to every item. toJson turns the body into a JSONObject that can
   * be put into the items array.
   */
  protected JSONObject getVersion(String version, JsonFilter propertiesFilter, JsonFilter linksFilter) throws Exception {
    RestJsonResponseBody rb = restJsonResponseBody(linksFilter);
    rb.setEntity(VersionUtils.getVersion(version, propertiesFilter, linksFilter));
    rb.addSelfResourceLinks(getSubUri(version));
    return rb.toJson();
  }

  @OPTIONS
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsOptions() throws Exception {
    return options();
  }

  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPut() throws Exception {
    return put();
  }

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPost() throws Exception {
    return post();
  }

  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsDelete() throws Exception {
    return delete();
  }

  @Path("{versionName}")
  public Object jaxrsGetSubResource(@PathParam("versionName") String versionName) throws Exception {
    // A version number of -1 marks an unknown name, and that ends in not found. Any other value
    // goes on to VersionResource, which does not check the name again.
    if (VersionUtils.getVersionNumber(versionName) == -1) {
      throw notFound(formatter().msgNotFound(versionName));
    }

    return getSubResource(VersionResource.class);
  }
}
