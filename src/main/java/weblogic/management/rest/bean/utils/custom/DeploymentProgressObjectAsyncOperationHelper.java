/*
 * Supplies deployment-specific answers for an asynchronous operation tracked through a deployment
 * progress object: whether the job waits on the user, which messages to add to the operation's
 * response, and which URI names the item it creates. The message text comes from the job helper's
 * static addExceptionMessages.
 */
package weblogic.management.rest.bean.utils.custom;

import java.net.URI;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.rest.lib.bean.utils.AbstractAsyncOperationHelper;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.runtime.DeploymentProgressObjectMBean;

public class DeploymentProgressObjectAsyncOperationHelper extends AbstractAsyncOperationHelper {

	// FIELDS

	private static final String PROP_STATE = "state";
	
	private URI newItemUri;
	
	// CONSTRUCTORS
	
	public DeploymentProgressObjectAsyncOperationHelper() throws Exception {
		// Without a URI, getNewItemUri returns null.
		this(null);
	}
	
	public DeploymentProgressObjectAsyncOperationHelper(URI newItemUri) throws Exception {
		super();
		
		this.newItemUri = newItemUri;
	}
	
	// FLOW

	@Override
	public boolean entityReady(InvocationContext opIc, InvocationContext jobIc,
			JSONObject jobEntity) throws Exception {
		return super.entityReady(opIc, jobIc, jobEntity);
	}

	/**
	 * Reports a pending user action as soon as the deployment task runtime is pending activation;
	 * otherwise the parent class decides.
	 */
	@Override
	public boolean pendingUserAction(InvocationContext opIc, InvocationContext jobIc,
			JSONObject jobEntity) throws Exception {
		// Cannot check for the pending user action state if a job is unavailable.
		if (jobIc.bean() != null
				&& ((DeploymentProgressObjectMBean) jobIc.bean()).getDeploymentTaskRuntime().isPendingActivation())
			return true;
		
		return super.pendingUserAction(opIc, jobIc, jobEntity);
	}
	
	public void addMessages(InvocationContext opIc, InvocationContext jobIc,
			JSONObject jobEntity, RestJsonResponseBody opRb) throws Exception {
		// Cannot add messages if a job is unavailable.
		if (jobIc.bean() == null)
			return;
		
		String state = JsonUtil.getString(jobEntity, PROP_STATE);

		// A deferred job's exceptions become warnings and a failed job's exceptions become
		// failures; any other state adds nothing.
		if ("STATE_DEFERRED".equals(state))
			DeploymentProgressObjectAsyncJobHelper.addExceptionMessages(opRb, jobEntity, false);
		
		if ("STATE_FAILED".equals(state))
			DeploymentProgressObjectAsyncJobHelper.addExceptionMessages(opRb, jobEntity, true);
	}
	
	/**
	 * Ignores its arguments and returns the URI fixed at construction.
	 */
	public URI getNewItemUri(InvocationContext opIc, InvocationContext jobIc, JSONObject jobEntity) throws Exception {
		return newItemUri;
	}
}
