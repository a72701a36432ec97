package weblogic.management.rest.bean.resources.custom;

import weblogic.management.rest.bean.utils.custom.DeploymentProgressObjectAsyncJobHelper;
import weblogic.management.rest.lib.bean.resources.AbstractJobCollectionChildBeanResource;
import weblogic.management.rest.lib.bean.utils.AsyncJobHelper;

/**
 * Convert from DeploymentProgressObjectMBean to a AsyncJob & handle status updating.
 */
public class DeploymentProgressObjectResource extends AbstractJobCollectionChildBeanResource {
    /**
     * Prepare the deployment progress object handler.
     *
     */
    @Override
    protected AsyncJobHelper createAsyncJobHelper() throws Exception {
        return new DeploymentProgressObjectAsyncJobHelper();
    }

}
