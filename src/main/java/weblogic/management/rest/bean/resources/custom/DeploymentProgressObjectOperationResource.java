/*
 * Async action resource for deployment operations. Its only customization is to return a new
 * DeploymentProgressObjectAsyncOperationHelper on each call, which the inherited async-action
 * handling then uses.
 */
package weblogic.management.rest.bean.resources.custom;

import weblogic.management.rest.bean.utils.custom.DeploymentProgressObjectAsyncOperationHelper;
import weblogic.management.rest.lib.bean.resources.AbstractBeanAsyncActionResource;
import weblogic.management.rest.lib.bean.utils.AsyncOperationHelper;

public class DeploymentProgressObjectOperationResource extends AbstractBeanAsyncActionResource{
    /**
     * Prepare the DeploymentProgressObject Async Operation Helper to support AsyncJob.
     *
     */
    @Override
    protected AsyncOperationHelper createAsyncOperationHelper() throws Exception {
        return new DeploymentProgressObjectAsyncOperationHelper();
    }

}
