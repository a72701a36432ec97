/*
 * Lists deployment jobs as a JSON collection and routes id/{job-id} to DeploymentJobResource for a
 * single job. Each WorkResult from DeploymentJobUtils carries either one job's JSON or a failure.
 * A job is added as an item keyed by its id, and a failure is added to the same body, so one
 * failed lookup does not stop the other jobs from being returned.
 */
package weblogic.management.rest.wls.resources.job;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;

import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.wls.model.DeploymentJob;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.DeploymentJobUtils;

/**
 * This class represents the collection of deployment jobs.
 */
public class DeploymentJobsResource extends BaseResource {

  @GET
  @Produces("application/json")
  public RestCollectionResponseBody<DeploymentJob> getDeploymentJobs(
      @QueryParam("__includeFields")
      String include,
      @QueryParam("__excludeFields")
      String exclude) throws Exception {

    RestCollectionResponseBody<DeploymentJob> rb = restCollectionResponseBody(
        DeploymentJob.class, "deployment", getParentUri());

    for (WorkResult<String, JSONObject> result :
      DeploymentJobUtils.getDeploymentJobs(getRequest(),
          getFilter(include, exclude, "id"))) {

      if (result.succeeded()) {
        DeploymentJob model = getTypedModel(DeploymentJob.class,
            result.getResult());
        rb.addItem(model, model.getId());
      } else {
        rb.addFailure(result.getFailure());
      }
    }

    return rb;
  }

  @Path("id/{job-id}")
  public DeploymentJobResource getDeploymentJobResource() throws Exception {
    return getSubResource(DeploymentJobResource.class);
  }
}
