/*
 * Adds to the collection's metadata a POST under /POST-upload that consumes multipart/form-data.
 * Its request is described as a descriptor file part and a model entity part, named with the
 * resource's own constants, and its response is void.
 */
package weblogic.management.rest.bean.resources.custom;

import org.glassfish.admin.rest.model.ObjectTypeInfo;

import weblogic.management.rest.lib.bean.resources.BeanCollectionResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class WLDFSystemResourceControlRuntimesResourceMetaData extends BeanCollectionResourceMetaData {

	@Override
	protected void addMethods() throws Exception {
		super.addMethods();
		String scope;

		ObjectTypeInfo reqType = objectType("TBD - DeploymentsResource multipart form description");
		// Part names come from the resource constants, so the described form matches the names the
		// handler reads.
		MetaDataUtils.addProperty(reqType, WLDFSystemResourceControlRuntimesResource.PROP_DESCRIPTOR, fileType(), null);
		MetaDataUtils.addProperty(reqType, WLDFSystemResourceControlRuntimesResource.PROP_MODEL, entityType(), null);
		scope = "/POST-upload";
		POSTMethodInfoLegacy(
				description(scope, defaultPOSTDesc()),
				reqType,
				voidType(),
				description(scope+"/req", defaultPOSTReqDescLegacy()),
				description(scope+"/resp", defaultPOSTRespDescLegacy()),
				scope, true).setConsumes("multipart/form-data");
	}

}
