/*
 * Root resource for the edit tree, whose root bean comes from TreeUtils for the request. GET
 * extends the inherited body by adding the current edit session name to the entity, but only when
 * the request's properties filter includes "editSession".
 */
package weblogic.management.rest.bean.resources.custom;

import org.glassfish.admin.rest.model.RestJsonResponseBody;

import weblogic.management.rest.lib.bean.resources.RootBeanResource;
import weblogic.management.rest.lib.bean.utils.EditUtils;
import weblogic.management.rest.lib.bean.utils.QueryUtils;
import weblogic.management.rest.lib.bean.utils.TreeUtils;

public class EditBeanResource extends RootBeanResource {
    private static final String EDIT_SESSION = "editSession";

    protected Object getRootBean() throws Exception {
	return TreeUtils.getEditBean(getRequest());
    }

    @Override public RestJsonResponseBody getRB() throws Exception {
	RestJsonResponseBody rb = super.getRB();
	// A null body from the superclass is returned unchanged. Otherwise the session name is looked
	// up only if the filter's new scope includes "editSession".
	if (rb != null &&
	    QueryUtils.getPropertiesFilter(invocationContext().request(), invocationContext().query()).
	    newScope().include(EDIT_SESSION)) {
	    rb.getEntity().put(EDIT_SESSION, EditUtils.getEditAccess(invocationContext().request()).getEditSessionName());
	}
	return rb;
    }
}
