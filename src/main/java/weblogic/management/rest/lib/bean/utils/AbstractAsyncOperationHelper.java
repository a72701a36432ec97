package weblogic.management.rest.lib.bean.utils;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

/**
 * The usual answers: ready when the job bean says it is no longer running, no user action, no
 * messages, no new item.
 */
public abstract class AbstractAsyncOperationHelper implements AsyncOperationHelper {

  /**
   * These are compared after upper-casing the state, so "running" and "Running" also count as
   * still running.
   */
  private static final List<String> RUNNING_STATES =
      Arrays.asList("STATE_INITIALIZED", "STATE_RUNNING", "RUNNING", "INITIALIZED", "PROCESSING", "NEW", "STARTED");

  protected AbstractAsyncOperationHelper() {
  }

  @Override
  public boolean entityReady(InvocationContext opIc, InvocationContext jobIc, JSONObject jobEntity)
      throws Exception {
    return isJobDone(jobIc, jobEntity);
  }

  @Override
  public boolean pendingUserAction(InvocationContext opIc, InvocationContext jobIc, JSONObject jobEntity)
      throws Exception {
    return false;
  }

  @Override
  public void addMessages(InvocationContext opIc, InvocationContext jobIc, JSONObject jobEntity,
      RestJsonResponseBody opRb) throws Exception {
  }

  @Override
  public URI getNewItemUri(InvocationContext opIc, InvocationContext jobIc, JSONObject jobEntity) throws Exception {
    return null;
  }

  /**
   * Whether a job has ended: from its bean's completed or running property, else from a state in
   * its JSON. A job whose bean is gone has ended.
   */
  protected boolean isJobDone(InvocationContext jobIc, JSONObject jobEntity) throws Exception {
    // A null context and a context without a bean both count as a finished job.
    Object job = (jobIc != null) ? jobIc.bean() : null;
    if (job == null) {
      return true;
    }
    BeanType type = BeanType.getBeanTypeOf(job);
    PropertyType completed = (type != null) ? type.getProperty("completed") : null;
    // The completed attribute decides alone when present; a null or non-Boolean value means not
    // done. Running and state are then not consulted.
    if (completed != null && completed.isAttribute()) {
      return Boolean.TRUE.equals(completed.getValue(job));
    }
    PropertyType running = (type != null) ? type.getProperty("running") : null;
    if (running != null && running.isAttribute()) {
      // A running value that is null or not Boolean.TRUE counts as finished.
      return !Boolean.TRUE.equals(running.getValue(job));
    }
    PropertyType state = (type != null) ? type.getProperty("state") : null;
    // The bean's state attribute is preferred; the JSON's "state" is used only when the type has
    // no such attribute.
    Object value = (state != null && state.isAttribute()) ? state.getValue(job)
        : (jobEntity != null ? jobEntity.opt("state") : null);
    // A missing state, or one not in RUNNING_STATES, counts as finished.
    return value == null || !RUNNING_STATES.contains(value.toString().toUpperCase());
  }
}
