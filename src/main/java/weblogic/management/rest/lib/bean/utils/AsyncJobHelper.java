package weblogic.management.rest.lib.bean.utils;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ResponseBody;

/**
 * How a job bean is shown as an asynchronous job: its JSON gets a "progress" of success, failed
 * or processing, and a failed job's failures become messages.
 */
public interface AsyncJobHelper {

  /** Rewrites the job's JSON before the standard job properties are added. */
  void preStandardize(InvocationContext jobIc, JSONObject jobEntity) throws Exception;

  /** "success", "failed" or "processing". */
  String getProgress(InvocationContext jobIc, JSONObject jobEntity) throws Exception;

  /** Adds the failures of a failed job. */
  void addFailureMessages(ResponseBody rb, InvocationContext jobIc, JSONObject jobEntity) throws Exception;

  /** Turns a job's JSON into the standard job form, adding messages to rb. */
  void standardize(InvocationContext jobIc, JSONObject jobEntity, ResponseBody rb) throws Exception;
}
