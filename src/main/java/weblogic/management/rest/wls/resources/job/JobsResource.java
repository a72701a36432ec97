/*
 * Lists jobs of both kinds in one collection: server jobs first, then deployment jobs. Each item
 * is linked to its URI under the "server" or "deployment" sub-collection, and a failed lookup is
 * recorded as a failure rather than aborting the listing. Links to the two sub-collections are
 * added to the body, and the same paths route to ServerJobsResource and DeploymentJobsResource.
 * The overridden getFilter puts an include filter for id and type at position 0 of the base filter
 * chain.
 */
package weblogic.management.rest.wls.resources.job;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.wls.model.Job;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.DeploymentJobUtils;
import weblogic.management.rest.wls.utils.ServerJobUtils;

/**
 * This class represents the collection of all types of jobs.
 */
public class JobsResource extends BaseResource {

  @GET
  @Produces("application/json")
  public RestCollectionResponseBody<Job> getJobs(
      @QueryParam("__includeFields")
      String include,
      @QueryParam("__excludeFields")
      String exclude) throws Exception {

    // The second argument is null here, where the single-kind collections pass "server" or
    // "deployment", because this body mixes both kinds.
    RestCollectionResponseBody<Job> rb = restCollectionResponseBody(Job.class,
        null, getParentUri());

    // add resource links that point to sub-collections

    addResourceLink(rb, "server");
    addResourceLink(rb, "deployment");

    // retrieve the server jobs

    for (WorkResult<String, List<JSONObject>> result :
      ServerJobUtils.getServerJobs(getRequest(),
          getFilter(include, exclude))) {

      if (result.succeeded()) {
        // A successful server result holds a list of jobs, while a deployment result holds just
        // one, hence the nested loop here and the single conversion below.
        for (JSONObject job : result.getResult()) {
          Job model = getTypedModel(Job.class, job);
          String id = model.getId();
          // Each item is keyed by "items.id" with the job's id and linked to server/id/{id}, which
          // matches the @Path chain server then id/{job-id} leading to ServerJobResource.
          rb.addItem(model, "items.id", id,
              getSubUri("server", "id", id));
        }
      } else {
        rb.addFailure(result.getFailure());
      }
    }

    // retrieve the deployment jobs

    for (WorkResult<String, JSONObject> result :
      DeploymentJobUtils.getDeploymentJobs(getRequest(),
          getFilter(include, exclude))) {

      if (result.succeeded()) {
        Job model = getTypedModel(Job.class, result.getResult());
        String id = model.getId();
        rb.addItem(model, "items.id", id,
            getSubUri("deployment", "id", id));
      } else {
        rb.addFailure(result.getFailure());
      }
    }

    return rb;
  }

  /**
   * Adds "id" and "type" to the include list of the filter.
   */

  @Override
  protected JsonFilter getFilter(String include, String exclude) throws Exception {
    // The "id,type" include filter is inserted at index 0, ahead of the caller's include and
    // exclude fields, so id and type are requested even when the caller's include list omits them.
    return super.getFilter(include, exclude, null).addFilter(
        new JsonFilter.IncludeFilter(getLocale(), "id,type"), 0);
  }

  @Path("server")
  public ServerJobsResource getServerJobsResource() throws Exception {
    return getSubResource(ServerJobsResource.class);
  }

  @Path("deployment")
  public DeploymentJobsResource getDeploymentJobsResource() throws Exception {
    return getSubResource(DeploymentJobsResource.class);
  }
}
