/*
 * Serves a GET for one deployment job named by the job-id path segment. It fetches the job's JSON
 * through DeploymentJobUtils, converts it to a typed DeploymentJob model, and wraps it in a
 * response body whose parent link points at the enclosing collection.
 */
package weblogic.management.rest.wls.resources.job;

import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.DeploymentJob;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.DeploymentJobUtils;

/**
 * This class represents a single deployment job.
 */
public class DeploymentJobResource extends BaseResource {

  @GET
  @Produces("application/json")
  public RestModelResponseBody<DeploymentJob> getDeploymentJob(
      @PathParam("job-id")
      String id) throws Exception {

    DeploymentJob model = getTypedModel(DeploymentJob.class,
        DeploymentJobUtils.getDeploymentJob(getRequest(), id));

    // When no model results for the id, the request fails with not found instead of returning an
    // empty body.
    if (model == null) {
      throw notFound(formatter().msgNotFound(id));
    }

    return restModelResponseBody(DeploymentJob.class,
        getCollectionChildParentUri(), model);
  }
}
