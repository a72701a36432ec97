/*
 * Asynchronous bean action resource. Each call to createAsyncOperationHelper returns a new
 * ServerLifeCycleTaskRuntimeAsyncOperationHelper, which supplies the operation-specific behaviour
 * the base class runs.
 */
package weblogic.management.rest.bean.resources.custom;

import weblogic.management.rest.bean.utils.custom.ServerLifeCycleTaskRuntimeAsyncOperationHelper;
import weblogic.management.rest.lib.bean.resources.AbstractBeanAsyncActionResource;
import weblogic.management.rest.lib.bean.utils.AsyncOperationHelper;

public class ServerLifeCycleTaskRuntimeOperationResource extends AbstractBeanAsyncActionResource {

  @Override
  protected AsyncOperationHelper createAsyncOperationHelper() throws Exception {
    return new ServerLifeCycleTaskRuntimeAsyncOperationHelper();
  }

}
