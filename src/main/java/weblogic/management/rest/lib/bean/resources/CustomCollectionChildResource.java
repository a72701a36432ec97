/*
 * Maps each HTTP verb on one member of a hand-written collection to a base-class handler. GET
 * turns the four filter parameters into the query, then answers 200 with getRB(), which is
 * getModelRB(), or 404 when that is null.
 */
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

import org.glassfish.admin.rest.model.RestJsonResponseBody;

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
    // getResponse calls setQuery before getRB, so the body is built under this request's filters
    // rather than an earlier query.
    return getResponse(fields, excludeFields, links, excludeLinks);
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

  @Override
  public RestJsonResponseBody getRB() throws Exception {
    // The parent collection's getItems reaches this same method through getChildRB, so a null here
    // drops the member from the list instead of failing the request.
    return getModelRB();
  }
}
