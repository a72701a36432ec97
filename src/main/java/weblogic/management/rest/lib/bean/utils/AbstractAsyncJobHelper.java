/*
 * Supplies the fixed order of AsyncJobHelper.standardize, so subclasses implement only getProgress
 * and addFailureMessages, and override preStandardize when the JSON needs rewriting first.
 */
package weblogic.management.rest.lib.bean.utils;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ResponseBody;

/**
 * The standard job form: preStandardize, then "progress" and "completed"; a failed job's
 * failures are added as messages.
 */
public abstract class AbstractAsyncJobHelper implements AsyncJobHelper {

  public static final String PROP_PROGRESS = "progress";
  public static final String PROP_COMPLETED = "completed";
  public static final String PROGRESS_SUCCESS = "success";
  public static final String PROGRESS_FAILED = "failed";
  public static final String PROGRESS_PROCESSING = "processing";

  protected AbstractAsyncJobHelper() {
  }

  @Override
  public void preStandardize(InvocationContext jobIc, JSONObject jobEntity) throws Exception {
  }

  @Override
  public void standardize(InvocationContext jobIc, JSONObject jobEntity, ResponseBody rb) throws Exception {
    // Runs first, so getProgress reads the JSON as the subclass rewrote it.
    preStandardize(jobIc, jobEntity);
    String progress = getProgress(jobIc, jobEntity);
    jobEntity.put(PROP_PROGRESS, progress);
    // True for anything except exactly processing: success, failed, an unexpected value or null
    // all give true.
    jobEntity.put(PROP_COMPLETED, !PROGRESS_PROCESSING.equals(progress));
    if (PROGRESS_FAILED.equals(progress)) {
      addFailureMessages(rb, jobIc, jobEntity);
    }
  }
}
