/*
 * Supplies REST metadata for the log search resource: its reported class name, allowed roles and
 * the shapes of its request and response bodies. addMethods keeps the inherited POST description
 * and adds a text/plain POST under the /POST-text scope. That POST reuses POSTReqType for its body
 * and describes the response as a string. POSTReqType lists the six body fields the resource
 * reads. POSTRespType describes an object with nextRecordId and a records array. All properties go
 * through tempAddProperty, which gives each a description built from its name and type.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.Set;

import org.glassfish.admin.rest.model.ObjectTypeInfo;
import org.glassfish.admin.rest.model.PrimitiveTypeInfo;
import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.resources.CustomActionResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class WLDFLogSearchResourceMetaData extends CustomActionResourceMetaData {

	/**
	 * Returned by className as the resource's class name in place of this metadata class's own
	 * name.
	 */
	private static final String CLASS_NAME = "weblogic.management.rest.bean.resources.WLDFLogSearch";

	@Override
	public String className() throws Exception {
		return CLASS_NAME;
	}

	@Override
	protected void addMethods() throws Exception {
		// The parent's methods come first, so the JSON POST stays and the text variant is added
		// beside it.
		super.addMethods();

		String scope = "/POST-text";
		POSTMethodInfoLegacy(
				description(scope, defaultPOSTDesc()),
				POSTReqType(),
				stringType(),
				description(scope + "/req", defaultPOSTReqDescLegacy()),
				description(scope + "/resp", defaultPOSTRespDescLegacy()),
				scope, false).setProduces("text/plain");
	}

	@Override
	protected Set<String> POSTRolesAllowed() throws Exception {
		// POST access is set to MetaDataUtils.ALL_ROLES_ALLOWED instead of the inherited default.
		return MetaDataUtils.ALL_ROLES_ALLOWED;
	}

	@Override
	public TypeInfo POSTReqType() throws Exception {
		ObjectTypeInfo t = new ObjectTypeInfo("TBD - WLDF log search request body");
		tempAddStringProperty(t, "since");
		tempAddStringProperty(t, "until");
		tempAddStringProperty(t, "query");
		tempAddLongProperty(t, "lastMinutes");
		tempAddLongProperty(t, "fromId");
		tempAddLongProperty(t, "limit");
		return t;
	}

	@Override
	public TypeInfo POSTRespType() throws Exception {
		ObjectTypeInfo t = new ObjectTypeInfo("TBD - WLDF log search response body");
		tempAddLongProperty(t, "nextRecordId");
		tempAddProperty(t, "records", arrayType(anyObjectType("TBD - WLDF log record json description")));
		return t;
	}

	private void tempAddStringProperty(ObjectTypeInfo objectType, String name) throws Exception {
		tempAddProperty(objectType, name, stringType());
	}

	private void tempAddLongProperty(ObjectTypeInfo objectType, String name) throws Exception {
		// Numeric fields use the primitive long type, matching the getLong reads in the resource.
		tempAddProperty(objectType, name, PrimitiveTypeInfo.lookup(long.class));
	}

	private void tempAddProperty(ObjectTypeInfo objectType, String name, TypeInfo type) throws Exception {
		MetaDataUtils.addProperty(objectType, name, type,
				"TBD - find description for request or response body property " + name + " " + type);
	}

}
