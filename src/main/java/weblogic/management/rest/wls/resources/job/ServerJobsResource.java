/*
 * Lists server jobs as a collection and routes id/{job-id} to ServerJobResource. Each WorkResult
 * from ServerJobUtils holds either a list of jobs or a failure. Jobs are converted to ServerJob
 * models keyed by id, and a failure is recorded in the body while the remaining results are still
 * processed.
 */
package weblogic.management.rest.wls.resources.job;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;

import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.wls.model.ServerJob;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.ServerJobUtils;

/**
 * This class represents the collection of server-based jobs.
 */
public class ServerJobsResource extends BaseResource {

  @GET
  @Produces("application/json")
  public RestCollectionResponseBody<ServerJob> getServerJobs(
      @QueryParam("__includeFields")
      String include,
      @QueryParam("__excludeFields")
      String exclude) throws Exception {

    RestCollectionResponseBody<ServerJob> rb = restCollectionResponseBody(
        ServerJob.class, "server", getParentUri());

    for (WorkResult<String, List<JSONObject>> result :
      ServerJobUtils.getServerJobs(getRequest(),
          getFilter(include, exclude, "id"))) {

      if (result.succeeded()) {
        // One successful result can carry several jobs, so every entry in its list becomes a
        // separate item.
        for (JSONObject job : result.getResult()) {
          ServerJob model = getTypedModel(ServerJob.class, job);
          rb.addItem(model, model.getId());
        }
      } else {
        rb.addFailure(result.getFailure());
      }
    }

    return rb;
  }

  @Path("id/{job-id}")
  public ServerJobResource getServerJobResource() throws Exception {
    return getSubResource(ServerJobResource.class);
  }
}
