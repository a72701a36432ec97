/*
 * Prepares a deployment job's JSON before it is returned and reports its outcome. preStandardize
 * replaces the failedTargets list of names with objects that hold each target's exceptions,
 * fetched by posting to the job's getExceptions operation once per target through workers run by
 * WorkManagerUtils. getProgress maps the job state to success, failed or processing. The static
 * addExceptionMessages walks rootExceptions and each failed target's exceptions, adding each
 * message as a failure or a warning, and it reads every failedTargets entry as an object, so
 * preStandardize must already have rewritten the list.
 */
package weblogic.management.rest.bean.utils.custom;

import java.util.ArrayList;
import java.util.Collection;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.rest.lib.bean.utils.AbstractAsyncJobHelper;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.RestInvoker;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.utils.Worker;

public class DeploymentProgressObjectAsyncJobHelper extends AbstractAsyncJobHelper {

	// CONSTANTS
	
	private static final String PROP_FAILED_TARGETS = "failedTargets";
	private static final String PROP_EXCEPTIONS = "exceptions";

	// FLOW
	
	public void preStandardize(InvocationContext jobIc, JSONObject jobEntity) throws Exception {
		JSONArray failedTargets = jobEntity.optJSONArray(PROP_FAILED_TARGETS);
		// When the key is absent or the array is empty, there is nothing to expand and the entity
		// is left untouched.
		if (failedTargets == null || failedTargets.length() < 1)
			return;
		
		// Fetch the exceptions of each target with its own worker.
		Collection<GetTargetExceptionsWorker> workers = new ArrayList<GetTargetExceptionsWorker>();
		// Every worker posts to the same operation URI under the job; only the target parameter
		// differs.
		String uri = PathUtils.getUri(jobIc).toString() + "/getExceptions";
		for (int i = 0; i < failedTargets.length(); i++) {
			workers.add(new GetTargetExceptionsWorker(jobIc, uri, failedTargets.getString(i)));
		}
		WorkManagerUtils.doWork(workers, jobIc.request());
		
		// Expand the list of failed targets to be a list of JSON objects instead of just a list of target names.
		JSONArray newFailedTargets = new JSONArray();
		for (GetTargetExceptionsWorker worker : workers) {
			WorkResult<String, JSONArray> result = worker.getResult();
			JSONObject target = new JSONObject();
			target.put("name", result.getIdentity());
			newFailedTargets.put(target);
			
			// A failed or null fetch yields an empty array, so each target object always has an
			// exceptions key that getJSONArray can read later.
			JSONArray exceptions = result.succeeded() ? result.getResult() : null;
			if (exceptions == null)
				exceptions = new JSONArray();
			target.put("exceptions", exceptions);
		}
		
		// Replace the list of failed targets in the job entity.
		jobEntity.put(PROP_FAILED_TARGETS, newFailedTargets);
	}
	
	public String getProgress(InvocationContext jobIc, JSONObject jobEntity) throws Exception {
		String state = JsonUtil.getString(jobEntity, "state");
		// STATE_DEFERRED also counts as success; any state other than the three named here reports
		// processing.
		return ("STATE_COMPLETED".equals(state) || "STATE_DEFERRED".equals(state))
				? "success"
				: "STATE_FAILED".equals(state) ? "failed" : "processing";
	}
	
	public void addFailureMessages(ResponseBody rb, InvocationContext jobIc, JSONObject jobEntity) throws Exception {
		// Failures are added as failure messages; the operation helper reuses the static method to
		// add a deferred job's messages as warnings.
		addExceptionMessages(rb, jobEntity, true);
	}
	
	// UTILITIES
	
	public static void addExceptionMessages(ResponseBody rb, JSONObject jobEntity, boolean isFailure) throws Exception {
		addRootExceptionMessages(rb, jobEntity, isFailure);
		addFailedTargetsExceptionMessages(rb, jobEntity, isFailure);
	}
	
	private static void addRootExceptionMessages(ResponseBody rb, JSONObject jobEntity, boolean isFailure) throws Exception {
		addExceptionMessages(rb, jobEntity.optJSONArray("rootExceptions"), isFailure);
	}
	
	private static void addFailedTargetsExceptionMessages(
			ResponseBody rb, JSONObject jobEntity, boolean isFailure) throws Exception {
		JSONArray failedTargets = jobEntity.optJSONArray(PROP_FAILED_TARGETS);
		// A missing failedTargets array adds nothing.
		for (int i = 0; failedTargets != null && i < failedTargets.length(); i++) {
			JSONObject target = failedTargets.getJSONObject(i);
			addExceptionMessages(rb, target.getJSONArray(PROP_EXCEPTIONS), isFailure);
		}
	}
	
	private static void addExceptionMessages(ResponseBody rb, JSONArray exceptions, boolean isFailure) throws Exception {
		for (int i = 0; exceptions != null && i < exceptions.length(); i++) {
			JSONObject e = exceptions.getJSONObject(i);
			// Each exception object must carry a message string, because getString throws when the
			// key is missing.
			String message = e.getString("message");
			if (isFailure)
				rb.addFailure(message);
			else
				rb.addWarning(message);
		}
	}
	
	// WORKER
	
	private class GetTargetExceptionsWorker extends Worker<String, JSONArray> {
		
		// FIELDS
		
		private InvocationContext ic;
		private String uri;
		
		// CONSTRUCTORS
		
		private GetTargetExceptionsWorker(InvocationContext ic, String uri, String targetName) {
			// The target name becomes the worker's identity, which preStandardize reads back from
			// the result to name each target.
			super(ic.request(), targetName);
			this.ic = ic;
			this.uri = uri;
		}
		
		// FLOW
		
		@Override
		public JSONArray doWork(String targetName) throws Exception {
			JSONObject params = new JSONObject();
			params.put("target", targetName);
			RestInvoker.ResponseWrapper rw = RestInvoker.post(ic, uri, params, RestInvoker.queryParams());
			// Any status other than 200 makes this worker fail, and preStandardize then gives the
			// target an empty exceptions array.
			if (rw.getStatus() != Response.Status.OK.getStatusCode()) {
				throw new Exception("Could not get exceptions for target " + targetName);
			}
			JSONObject entity = rw.getJsonEntity();
			
			// optJSONArray yields null when return is absent or is not an array, and
			// preStandardize also treats that as no exceptions.
			JSONArray exceptions = entity.optJSONArray("return");
			return exceptions;
		}
	}
}
