package weblogic.management.rest.lib.bean.resources;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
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

/**
 * A hand-written collection: GET lists its members ("items", each the body of its own resource;
 * a "name" list in the query selects members); POST creates one where the subclass allows it.
 */
public abstract class CustomCollectionResource extends AbstractCustomResource {

  protected CustomCollectionResource() {
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsGet(@QueryParam("fields") String fields, @QueryParam("excludeFields") String excludeFields,
      @QueryParam("links") String links, @QueryParam("excludeLinks") String excludeLinks) throws Exception {
    return getResponse(fields, excludeFields, links, excludeLinks);
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPost(JSONObject entity) throws Exception {
    // Without create support the posted body is ignored and post() answers.
    if (!_supportsCreate()) {
      return post();
    }
    // A POST with no body reaches _create as an empty object, never as null.
    return _create((entity != null) ? entity : new JSONObject());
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

  /** The names of the members. */
  protected List<String> getAllIdentities() throws Exception {
    // Default: no members, so GET answers an empty "items" list.
    return new ArrayList<String>();
  }

  protected boolean _supportsCreate() throws Exception {
    // Default: no creation. supportsPost() reports the same value, so what the metadata advertises
    // matches jaxrsPost.
    return false;
  }

  /** Creates a member from the posted values; the Response is returned as it is. */
  protected Response _create(JSONObject entity) throws Exception {
    // Reached only when _supportsCreate() is true and a subclass has not overridden this.
    return post();
  }

  @Override
  protected boolean supportsPost() throws Exception {
    // Keeps advertised POST support in step with the branch in jaxrsPost.
    return _supportsCreate();
  }

  @Override
  public RestJsonResponseBody getRB() throws Exception {
    RestJsonResponseBody rb = linkedResponseBody();
    // Identities are read through the callable, so getAllIdentities runs only after getItems has
    // checked the query's name list.
    rb.setEntities(getItems(invocationContext().query(), this::getAllIdentities));
    return rb;
  }
}
