package weblogic.management.rest.lib.bean.utils;

import java.net.URI;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

/**
 * How an operation that returns a job (a task bean) is answered: opIc is the bean the operation
 * ran on, jobIc the returned job (its bean may be null), jobEntity the job's JSON.
 */
public interface AsyncOperationHelper {

  /** True when the job is done and its result can be seen. */
  boolean entityReady(InvocationContext opIc, InvocationContext jobIc, JSONObject jobEntity) throws Exception;

  /** True when the job waits for the user (e.g. a deployment waiting for activation). */
  boolean pendingUserAction(InvocationContext opIc, InvocationContext jobIc, JSONObject jobEntity)
      throws Exception;

  /** Adds the job's warnings and failures to the operation's response. */
  void addMessages(InvocationContext opIc, InvocationContext jobIc, JSONObject jobEntity, RestJsonResponseBody opRb)
      throws Exception;

  /** The URI of an item the job created, or null. */
  URI getNewItemUri(InvocationContext opIc, InvocationContext jobIc, JSONObject jobEntity) throws Exception;
}
