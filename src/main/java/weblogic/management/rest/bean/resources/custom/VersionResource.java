/*
 * Serves one version of the REST tree. GET builds a JSON body with a parent link, self links and
 * one link per bean tree below this version, and takes the entity from VersionUtils for the
 * version named in the request path. The set of trees depends on ServerUtils.isAdminServer. Edit,
 * domainConfig and domainRuntime are linked only on the admin server, and their locators answer
 * not found elsewhere, so the advertised links and the reachable paths agree. The other HTTP verbs
 * are passed straight to the BaseResource handlers.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.bean.utils.custom.VersionUtils;
import weblogic.management.rest.lib.bean.resources.BaseResource;
import weblogic.management.rest.lib.utils.ServerUtils;

public class VersionResource extends BaseResource {
  public VersionResource() {
    // Does nothing
  }

  private static final String CURRENT_USER_URI = "currentUser";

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

    // The four query parameters become one query object, which is then split into a properties
    // filter for the entity and a links filter. The links filter goes both to the response body
    // and to VersionUtils, so links are filtered in both places.
    JSONObject query = getQuery(includeFields, excludeFields, includeLinks, excludeLinks);
    JsonFilter propertiesFilter = getPropertiesFilter(query);
    JsonFilter linksFilter = getLinksFilter(query);

    RestJsonResponseBody rb = restJsonResponseBody(linksFilter);

    rb.addParentResourceLink(getParentUri());
    rb.addSelfResourceLinks(getSubUri());

    // This list must match the trees that go through getSubResourceAdminOnly below. A tree added
    // to one and not the other would be linked but answer not found, or be reachable but never
    // linked.
    if (ServerUtils.isAdminServer()) {
      addResourceLink(rb, "edit");
      addResourceLink(rb, "domainConfig");
      addResourceLink(rb, "domainRuntime");
    }

    addResourceLink(rb, "serverRuntime");
    addResourceLink(rb, "serverConfig");
    addResourceLink(rb, "currentUser");

    // VersionsResource is mapped at /weblogic and takes the version as the next segment. For a
    // request to weblogic/{version}/serverConfig the segments are weblogic, {version} and
    // serverConfig, so index 1 is the version name. VersionsResource has already rejected unknown
    // names before this resource is reached.
    String versionName = uriInfo.getPathSegments().get(1).getPath();
    rb.setEntity(VersionUtils.getVersion(versionName, propertiesFilter, linksFilter));

    return rb;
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

  @Path("edit")
  public Object getEditResource() throws Exception {
    return getSubResourceAdminOnly("edit", EditBeanResource.class);
  }

  @Path("domainConfig")
  public Object getDomainConfigResource() throws Exception {
    return getSubResourceAdminOnly("domainConfig", DomainConfigBeanResource.class);
  }

  @Path("domainRuntime")
  public Object getDomainRuntimeResource() throws Exception {
    return getSubResourceAdminOnly("domainRuntime", DomainRuntimeBeanResource.class);
  }

  @Path("serverConfig")
  public Object getServerConfigResource() throws Exception {
    return getSubResource(ServerConfigBeanResource.class);
  }

  @Path("serverRuntime")
  public Object getServerRuntimeResource() throws Exception {
    return getSubResource(ServerRuntimeBeanResource.class);
  }

  @Path(CURRENT_USER_URI)
  public Object getCurrentUserResource() throws Exception {
    return getSubResource(CurrentUserResource.class);
  }

  /**
   * get adds no link to this tree, so clients reach it only by its path.
   */
  private static final String FANOUT_SEARCH_SERVER_RUNTIMES_URI = "fanoutSearchServerRuntimes";

  @Path(FANOUT_SEARCH_SERVER_RUNTIMES_URI)
  public Object getFanoutSearchServerRuntimesResource() throws Exception {
    return getSubResource(FanoutSearchServerRuntimesResource.class);
  }

  /**
   * On a server that is not the admin server, the request ends in not found, with the tree name in
   * the message. On the admin server this behaves exactly like getSubResource.
   */
  private Object getSubResourceAdminOnly(String beanTree, Class clazz) throws Exception {
    if (!ServerUtils.isAdminServer()) {
      throw notFound(formatter().msgNotFound(beanTree));
    }
    return getSubResource(clazz);
  }

  /**
   * Each link is named after its bean tree and points to the sub-URI of that same name under this
   * version.
   */
  private void addResourceLink(RestJsonResponseBody rb, String beanTree) {
    rb.addResourceLink(beanTree, getSubUri(beanTree));
  }
}
