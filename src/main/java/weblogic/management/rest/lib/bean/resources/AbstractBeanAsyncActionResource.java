package weblogic.management.rest.lib.bean.resources;

import java.net.URI;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.lib.bean.utils.AsyncJobHelper;
import weblogic.management.rest.lib.bean.utils.AsyncOperationHelper;
import weblogic.management.rest.lib.bean.utils.BeanResourceRegistry;
import weblogic.management.rest.lib.bean.utils.BeanType;
import weblogic.management.rest.lib.bean.utils.BeanUtils;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.MethodType;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.ResourceDef;

/**
 * An operation that returns a job bean. The answer waits for the job within a time limit (the
 * query parameter requestMaxWaitMillis; none when the client sends "Prefer: respond-async"): 200
 * with the job when it is done (201 when it made a new item), 202 with the job's URI as Location
 * when it is still running or waits for the user.
 */
public abstract class AbstractBeanAsyncActionResource extends BeanActionResource {

  public static final String PARAM_REQUEST_MAX_WAIT = "requestMaxWaitMillis";
  /**
   * 5 * 60 * 1000 = 300000 ms, so the wait is five minutes when the client names none; the job is
   * re-read every POLL_MILLIS while waiting.
   */
  private static final long DEFAULT_MAX_WAIT_MILLIS = 5 * 60 * 1000L;
  private static final long POLL_MILLIS = 200;

  protected AbstractBeanAsyncActionResource() {
  }

  /** A new helper for each call. */
  protected abstract AsyncOperationHelper createAsyncOperationHelper() throws Exception;

  @Override
  protected Response actionResponse(MethodType mt, Object result) throws Exception {
    // A result that is not a bean is no job, so it gets the plain {"return": ...} answer.
    if (!BeanType.isBean(result)) {
      return super.actionResponse(mt, result);
    }
    AsyncOperationHelper helper = createAsyncOperationHelper();
    InvocationContext opIc = invocationContext();
    InvocationContext jobIc = opIc.clone(result);
    AsyncJobHelper jobHelper = getJobHelper(jobIc);
    // The deadline is fixed before the first read. With a wait of 0 the loop checks once and then
    // stops, so the answer is 202 unless the job is already done.
    long deadline = System.currentTimeMillis() + getMaxWaitMillis();
    JSONObject jobEntity = getJobEntity(jobIc, jobHelper);
    boolean ready = false;
    boolean pending = false;
    while (true) {
      // Pending is checked first: a job waiting for the user is never counted as ready, and the
      // wait ends at once.
      pending = helper.pendingUserAction(opIc, jobIc, jobEntity);
      ready = !pending && helper.entityReady(opIc, jobIc, jobEntity);
      if (ready || pending || System.currentTimeMillis() >= deadline) {
        break;
      }
      Thread.sleep(POLL_MILLIS);
      // The job is re-read only after a sleep, so every check sees the job's state as of that
      // moment.
      jobEntity = getJobEntity(jobIc, jobHelper);
    }
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(opIc.query()));
    rb.setEntity(jobEntity);
    URI jobUri = getJobUri(jobIc);
    if (jobUri != null) {
      rb.addResourceLink("job", jobUri);
    }
    helper.addMessages(opIc, jobIc, jobEntity, rb);
    // Ready means finished within the wait. A pending or timed-out job falls through to the 202
    // answer.
    if (ready) {
      URI newItem = helper.getNewItemUri(opIc, jobIc, jobEntity);
      return (newItem != null) ? created(rb, newItem) : ok(rb);
    }
    Response.ResponseBuilder b = Response.status(Response.Status.ACCEPTED).entity(rb)
        .type(MediaType.APPLICATION_JSON_TYPE);
    if (jobUri != null) {
      b.location(jobUri);
    }
    return b.build();
  }

  /** How long to wait for the job: none for "Prefer: respond-async", else requestMaxWaitMillis. */
  protected long getMaxWaitMillis() {
    InvocationContext ic = invocationContext();
    String prefer = (ic.request() != null) ? ic.request().getHeader("Prefer") : null;
    // In a synchronous context "respond-async" is ignored and the query parameter or default
    // applies.
    if (!ic.isSync() && prefer != null && prefer.contains("respond-async")) {
      return 0;
    }
    String value = getUriInfo().getQueryParameters().getFirst(PARAM_REQUEST_MAX_WAIT);
    if (value != null) {
      try {
        long millis = Long.parseLong(value.trim());
        // A negative or unparsable value falls back to the five-minute default; 0 means no wait.
        if (millis >= 0) {
          return millis;
        }
      } catch (NumberFormatException e) {
        // the default applies
      }
    }
    return DEFAULT_MAX_WAIT_MILLIS;
  }

  // The job's JSON as its own resource shows it (e.g. a deployment task's failed targets with their exceptions).
  private JSONObject getJobEntity(InvocationContext jobIc, AsyncJobHelper jobHelper) throws Exception {
    // Read with an empty filter, so the helpers see every property whatever fields the client
    // asked for.
    JSONObject job = BeanUtils.getBeanJson(jobIc, new JsonFilter().newScope());
    if (jobHelper != null) {
      jobHelper.preStandardize(jobIc, job);
    }
    return job;
  }

  /** The helper of the job resource registered for the job's collection, or null when it has none. */
  private static AsyncJobHelper getJobHelper(InvocationContext jobIc) throws Exception {
    Object parent = PathUtils.getParent(jobIc);
    List<String> path;
    try {
      path = PathUtils.getBeanPath(jobIc);
    } catch (IllegalStateException e) {
      return null; // a job that its parent does not hold has no resource of its own
    }
    // path.get(size - 2) is the segment before the job's own name, i.e. its collection. For
    // example, [..., "tasks", "t1"] gives "tasks". A path of fewer than 2 segments has no
    // collection.
    ResourceDef def = (parent == null || path.size() < 2) ? null : BeanResourceRegistry.instance()
        .collectionChildResources().lookup(BeanType.getBeanInterface(parent), path.get(path.size() - 2),
            PathUtils.getTree(jobIc));
    if (def == null || !AbstractJobCollectionChildBeanResource.class.isAssignableFrom(def.getResourceClass())) {
      return null;
    }
    // newInstance needs a public no-argument constructor on the registered class.
    return ((AbstractJobCollectionChildBeanResource) def.getResourceClass().newInstance()).createAsyncJobHelper();
  }

  private static URI getJobUri(InvocationContext jobIc) {
    try {
      return PathUtils.getUri(jobIc);
    } catch (Exception e) {
      // Without a URI the body gets no "job" link and the 202 gets no Location header.
      return null;
    }
  }
}
