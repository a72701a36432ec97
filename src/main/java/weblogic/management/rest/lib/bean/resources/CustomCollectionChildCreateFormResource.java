/*
 * Base for the create form of a hand-written collection. GET wraps the JSON template from getModel
 * in a linked response body, and the other verbs go to the inherited handlers. Subclasses override
 * getModel; the default is an empty object.
 */
package weblogic.management.rest.lib.bean.resources;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

/**
 * The create form of a hand-written collection: GET answers the template a subclass computes.
 */
public abstract class CustomCollectionChildCreateFormResource extends AbstractCustomResource {

  protected CustomCollectionChildCreateFormResource() {
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsGet() throws Exception {
    return getResponse();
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

  /** The template of a new member. */
  protected JSONObject getModel() throws Exception {
    // The default template has no keys, so GET answers an empty entity.
    return new JSONObject();
  }

  @Override
  public RestJsonResponseBody getRB() throws Exception {
    JSONObject model = getModel();
    // A null model makes getRB answer null, leaving the reply to the inherited getResponse.
    if (model == null) {
      return null;
    }
    RestJsonResponseBody rb = linkedResponseBody();
    // The model is used as the entity as it is, with no field filtering, unlike
    // BeanCreateFormResource.
    rb.setEntity(model);
    return rb;
  }
}
