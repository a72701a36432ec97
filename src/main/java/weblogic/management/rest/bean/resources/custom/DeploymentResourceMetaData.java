/*
 * Metadata for a single deployment. DELETE is offered only when isEditableTree holds, is described
 * through the two-argument DELETE form with true, and is limited to the deployer roles.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.Set;

import org.glassfish.admin.rest.model.MethodInfo;

import weblogic.management.rest.lib.bean.resources.CollectionChildBeanResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class DeploymentResourceMetaData extends CollectionChildBeanResourceMetaData {

    protected boolean supportsDELETE() throws Exception {
        return isEditableTree();
    }

    @Override
    protected MethodInfo DELETEMethodInfo(String methodDesc) throws Exception {
        return super.DELETEMethodInfo(methodDesc, true);
    }

    @Override
    protected Set<String> DELETERolesAllowed() throws Exception {
        return MetaDataUtils.DEPLOYER_ROLES_ALLOWED;
    }
}
