/*
 * Base for hand-written actions. POST passes the JSON body to act, and a missing body becomes an
 * empty object, so act never receives null. GET answers method-not-allowed, while PUT, DELETE and
 * OPTIONS go to the inherited handlers. Subclasses override act; the default falls back to the
 * inherited post().
 */
package weblogic.management.rest.lib.bean.resources;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;

/**
 * A hand-written action that takes a JSON body.
 */
public abstract class CustomActionResource extends AbstractCustomResource {

  protected CustomActionResource() {
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPost(JSONObject query) throws Exception {
    return act((query != null) ? query : new JSONObject());
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsGet() throws Exception {
    // GET is refused outright, matching supportsGet below.
    return methodNotAllowed("GET");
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

  @Override
  protected boolean supportsGet() throws Exception {
    // These two flags report the same choices the handlers above make: GET refused, POST accepted.
    return false;
  }

  @Override
  protected boolean supportsPost() throws Exception {
    return true;
  }

  /** Does the action with the posted body. */
  protected Response act(JSONObject query) throws Exception {
    // Default for a subclass that does not override act; it delegates to the inherited post()
    // handler.
    return post();
  }
}
