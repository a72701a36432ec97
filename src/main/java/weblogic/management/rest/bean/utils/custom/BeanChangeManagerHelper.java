/*
 * Produces the change manager's JSON for a REST request: the parent builds the base object using a
 * transaction helper created from the same invocation context, and this subclass adds whether a
 * merge is needed and the edit session name.
 */
package weblogic.management.rest.bean.utils.custom;

import org.codehaus.jettison.json.JSONObject;

import weblogic.management.provider.EditAccess;
import weblogic.management.rest.lib.bean.utils.BeanTransactionHelper;
import weblogic.management.rest.lib.bean.utils.EditUtils;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.QueryUtils;
import weblogic.management.rest.utils.ChangeManagerHelper;

public final class BeanChangeManagerHelper extends ChangeManagerHelper {

	// FIELDS
	
	private InvocationContext ic;
	
	// CONSTRUCTORS
	
	public BeanChangeManagerHelper(InvocationContext ic) throws Exception {
		super(new BeanTransactionHelper(ic));
		this.ic = ic;
	}
	
	// ACCESSORS
	
	@Override
	public JSONObject getChangeManager() throws Exception {
		JSONObject item = super.getChangeManager();
		EditAccess ea = EditUtils.getEditAccess(ic().request());
		item.put("mergeNeeded", ea.isMergeNeeded());
		item.put("editSession", ea.getEditSessionName());
		
		// Trimming comes after the two additions, so the request's properties query selects among
		// them as well as among the parent's fields.
		return QueryUtils.getPropertiesFilter(ic().request(), ic().query()).newScope().trim(item);
	}
	
	// HELPERS
	
	private InvocationContext ic() {
		return ic;
	}
}
