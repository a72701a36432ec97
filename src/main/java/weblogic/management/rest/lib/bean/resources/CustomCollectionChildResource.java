package weblogic.management.rest.lib.bean.resources;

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
import org.glassfish.admin.rest.utils.JsonFilter;

/**
 * A hand-written member of a custom collection; its GET body is the model a subclass computes (null: 404),
 * with parent and self links and the links the subclass adds.
 */
public abstract class CustomCollectionChildResource extends AbstractCustomResource {

  protected CustomCollectionChildResource() {
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsGet(@QueryParam("fields") String fields, @QueryParam("excludeFields") String excludeFields,
      @QueryParam("links") String links, @QueryParam("excludeLinks") String excludeLinks) throws Exception {
    setQuery(getQuery(fields, excludeFields, links, excludeLinks));
    RestJsonResponseBody rb = getRB();
    if (rb == null) {
      throw notFound(formatter().msgNotFound(String.valueOf(getPath())));
    }
    return ok(rb);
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

  @OPTIONS
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsOptions() throws Exception {
    return options();
  }

  /** The entity, filtered or not; null when there is nothing (404). */
  protected JSONObject getModel(JsonFilter.Scope filter) throws Exception {
    return new JSONObject();
  }

  /** Adds links beyond parent and self. */
  protected void addLinks(RestJsonResponseBody rb) throws Exception {
  }

  /** Adds an "action" link to the sub-resource action. */
  protected void addActionResourceLink(RestJsonResponseBody rb, String action) throws Exception {
    rb.addActionResourceLink(action, getSelfUri(action));
  }

  @Override
  public RestJsonResponseBody getRB() throws Exception {
    JSONObject query = invocationContext().query();
    JSONObject model = getModel(getPropertiesFilter(query).newScope());
    if (model == null) {
      return null;
    }
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(query));
    rb.setEntity(model);
    rb.addParentResourceLink(getParentResourceUri());
    rb.addSelfResourceLinks(getSelfUri());
    addLinks(rb);
    addChildren(rb);
    return rb;
  }
}
