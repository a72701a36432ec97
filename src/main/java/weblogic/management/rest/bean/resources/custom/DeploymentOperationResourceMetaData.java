/*
 * Metadata for deployment operation actions. The class name is derived from the parent's entity
 * class plus this action's path. The legacy POST description always fixes its two extra arguments.
 * POST is limited to the deployer role set, and both the request and response types are void.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.Set;

import org.glassfish.admin.rest.model.MethodInfo;
import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.resources.CustomActionResourceMetaData;
import weblogic.management.rest.lib.bean.resources.ItemResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class DeploymentOperationResourceMetaData extends CustomActionResourceMetaData {

    @Override
    public String className() throws Exception {
        // Requires parent() to be an ItemResourceMetaData; any other parent type throws
        // ClassCastException. For example, a parent entity class "x.Deployment" with path "start"
        // yields "x.Deployment.start".
        String superClass = ((ItemResourceMetaData)parent()).entityClassName();
        return superClass+"."+path();
    }

    @Override
    protected MethodInfo POSTMethodInfoLegacy(String methodDesc, TypeInfo requestType,
                                              TypeInfo responseType,
                                              String requestDesc, String responseDesc)
                    throws Exception {
        // The five-argument form always forwards null and true as the two extra arguments, so
        // every legacy POST description built here gets those same two values.
        return super.POSTMethodInfoLegacy(methodDesc, requestType,
                responseType, requestDesc, responseDesc, null, true);
    }

    @Override
    protected Set<String> POSTRolesAllowed() throws Exception {
        return MetaDataUtils.DEPLOYER_ROLES_ALLOWED;
    }

    public TypeInfo POSTReqType() throws Exception {
        return voidType();  // TBD - what schema for weblogic.deploy.api.model.RequestSpec?
    }
    public TypeInfo POSTRespType() throws Exception {
        return voidType();
    }
}
