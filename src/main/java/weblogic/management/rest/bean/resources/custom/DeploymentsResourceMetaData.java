/*
 * Metadata for the deployments collection. GET gets no extra links. POST is offered only on the
 * edit tree and is described solely as a multipart upload under the "/POST-upload" scope, limited
 * to the deployer roles.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.Set;

import javax.ws.rs.core.MediaType;

import org.glassfish.admin.rest.model.MethodInfo;
import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.resources.BeanCollectionResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class DeploymentsResourceMetaData extends BeanCollectionResourceMetaData {
    protected boolean supportsPOST() throws Exception { return isEditTree(); }
    protected void addGETLinks(MethodInfo m) throws Exception {}
    
    protected void addMethods() throws Exception {
	super.addMethods();
	// We only support POST-upload for Deployments,
	// do not support standard POST on this resource.
	if (supportsPOST()) {
	    // The scope string prefixes the description keys, giving "/POST-upload/req" and
	    // "/POST-upload/resp" for the request and response texts. The response type is voidType
	    // directly.
	    String scope = "/POST-upload" ;
	    POSTMethodInfoLegacy(description(scope, defaultPOSTDesc()), POSTReqType(), voidType(),
		description(scope + "/req", defaultPOSTReqDescLegacy()),
		description(scope + "/resp", defaultPOSTRespDescLegacy()), scope, true)
			.setConsumes(MediaType.MULTIPART_FORM_DATA);
	}
    }

    protected MethodInfo POSTMethodInfoLegacy(String methodDesc, TypeInfo requestType,
                                              TypeInfo responseType,
                                              String requestDesc, String responseDesc)
                    throws Exception {
        // Any other legacy POST description goes through here with null and true for the two extra
        // arguments. The upload call above instead passes its scope in place of null.
        return super.POSTMethodInfoLegacy(methodDesc, requestType,
                responseType, requestDesc, responseDesc, null, true);
    }

    protected Set<String> POSTRolesAllowed() throws Exception {
        return MetaDataUtils.DEPLOYER_ROLES_ALLOWED;
    }
}
