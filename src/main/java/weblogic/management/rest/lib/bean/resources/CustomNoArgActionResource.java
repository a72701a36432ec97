/*
 * Exposes a hand-written action: POST runs act(), GET is refused through methodNotAllowed, and
 * PUT, DELETE and OPTIONS go to the base-class handlers.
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

/**
 * A hand-written action whose request body, if any, is not read.
 */
public abstract class CustomNoArgActionResource extends AbstractCustomResource {

  protected CustomNoArgActionResource() {
  }

  /**
   * No entity parameter is declared, so JAX-RS never reads the request body.
   */
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPost() throws Exception {
    return act();
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsGet() throws Exception {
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

  /**
   * Reports GET as unsupported, in line with the refusal in jaxrsGet, while POST is reported as
   * supported because it carries the action.
   */
  @Override
  protected boolean supportsGet() throws Exception {
    return false;
  }

  @Override
  protected boolean supportsPost() throws Exception {
    return true;
  }

  /** Does the action. */
  protected Response act() throws Exception {
    // Subclasses override this; left as is, the action falls back to the base POST handler.
    return post();
  }
}
