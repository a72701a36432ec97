/*
 * Reports who is calling and in which partition: getCurrentUserInfo fills one JSON object with the
 * partition id and name from the current component invocation context and the request's remote
 * user, then trims it with the caller's properties filter.
 */
package weblogic.management.rest.bean.utils.custom;

import java.security.AccessController;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.invocation.ComponentInvocationContext;
import weblogic.invocation.ComponentInvocationContextManager;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;

public class CurrentUserUtils {

	// FIELDS
	
	private static AuthenticatedSubject kernelId
		= (AuthenticatedSubject) AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction());
	
	// UTILITIES
	
	public static JSONObject getCurrentUserInfo(HttpServletRequest request, JsonFilter propertiesFilter) throws Exception {
		JSONObject j = new JSONObject();
		
		addPartitionInfo(j);
		addRequestInfo(request, j);
		
		return propertiesFilter.newScope().trim(j);
	}
	
	private static void addPartitionInfo(JSONObject j) throws Exception {
		// The context manager is obtained with the kernel identity captured once in the static
		// field when the class loads.
		ComponentInvocationContextManager manager = ComponentInvocationContextManager.getInstance(kernelId);
		ComponentInvocationContext context = manager.getCurrentComponentInvocationContext();
		
		j.put("partitionId", context.getPartitionId());
		j.put("partitionName", context.getPartitionName());
	}
	
	private static void addRequestInfo(HttpServletRequest request, JSONObject j) throws Exception {
		// getRemoteUser is null for a request that has not been authenticated.
		j.put("user", request.getRemoteUser());
	}
}
