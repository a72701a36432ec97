package weblogic.management.rest.lib.bean.resources;

import weblogic.management.rest.lib.bean.utils.AsyncOperationHelper;
import weblogic.management.rest.lib.bean.utils.TaskRuntimeAsyncOperationHelper;

/**
 * The default resource of an operation that returns a task runtime bean and has no registered
 * resource: the answer is the task, waited for like any job.
 */
public class TaskRuntimeActionResource extends AbstractBeanAsyncActionResource {

  public TaskRuntimeActionResource() {
  }

  @Override
  protected AsyncOperationHelper createAsyncOperationHelper() throws Exception {
    // This helper is the only change from the base action; it makes the answer the task, waited
    // for like any job.
    return new TaskRuntimeAsyncOperationHelper();
  }
}
