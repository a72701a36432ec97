/*
 * Serves a GET for one server job by job-id. It forwards the waitForCompletion flag (default
 * false) to ServerJobUtils and returns the result as a typed ServerJob whose parent link points at
 * the enclosing collection, or fails with not found when no model results.
 */
package weblogic.management.rest.wls.resources.job;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.ServerJob;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.ServerJobUtils;

/**
 * This class represents a single job.
 */
public class ServerJobResource extends BaseResource {

  @GET
  @Produces("application/json")
  public RestModelResponseBody<ServerJob> getServerJob(
      @QueryParam("waitForCompletion")
      @DefaultValue("false")
      boolean waitForCompletion,
      @PathParam("job-id")
      String id) throws Exception {

    // waitForCompletion is only passed through; any waiting happens inside
    // ServerJobUtils.getServerJob.
    ServerJob model = getTypedModel(ServerJob.class,
        ServerJobUtils.getServerJob(getRequest(), id, waitForCompletion));

    if (model == null) {
      throw notFound(formatter().msgNotFound(id));
    }

    return restModelResponseBody(ServerJob.class,
        getCollectionChildParentUri(), model);
  }
}
