package weblogic.management.rest.lib.bean.utils;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

/**
 * Jobs that are task runtime beans: done when the task no longer runs; a task error becomes a
 * failure message.
 */
public class TaskRuntimeAsyncOperationHelper extends AbstractAsyncOperationHelper {

  public TaskRuntimeAsyncOperationHelper() {
  }

  @Override
  public void addMessages(InvocationContext opIc, InvocationContext jobIc, JSONObject jobEntity,
      RestJsonResponseBody opRb) throws Exception {
    Object job = (jobIc != null) ? jobIc.bean() : null;
    BeanType type = BeanType.getBeanTypeOf(job);
    // A job without a bean, a bean type or an error property adds no message.
    PropertyType error = (type != null) ? type.getProperty("error") : null;
    Object e = (error != null) ? error.getValue(job) : null;
    // Only a Throwable error is reported; any other value is ignored.
    if (e instanceof Throwable) {
      opRb.addFailure((Throwable) e);
    }
  }
}
