package weblogic.management.rest.lib.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs configuration changes inside an edit session: joins the caller's session when the caller
 * already edits, or starts one and activates it at commit.
 */
public class TransactionHelper {

  /**
   * 5 * 60 * 1000 = 300000 ms, five minutes for an activation to end.
   */
  private static final long ACTIVATE_TIMEOUT_MILLIS = 5 * 60 * 1000L;

  private final ConfigurationManagerWrapper cm;
  private final HttpServletRequest request;
  /**
   * True only while this helper holds an edit it opened itself. Commit and abort clear it, so each
   * acts once.
   */
  private boolean startedEdit;

  public TransactionHelper(ConfigurationManagerWrapper cm, HttpServletRequest request) throws Exception {
    this.cm = cm;
    this.request = request;
  }

  public HttpServletRequest getRequest() {
    return request;
  }

  public ConfigurationManagerWrapper getConfigurationManager() {
    return cm;
  }

  /** True when some user holds the edit lock. */
  public boolean isConfigLocked() throws Exception {
    return cm.getCurrentEditor() != null && !cm.isCurrentEditorExpired();
  }

  /** True when the calling user holds the edit lock. */
  public boolean inOurTransaction() throws Exception {
    return cm.isEditor();
  }

  public void beginConfigurationTransaction() throws Exception {
    // A caller who already edits keeps that session. Commit then saves the work there but does not
    // activate it.
    startedEdit = !inOurTransaction();
    if (startedEdit) {
      cm.startEdit(0, -1);
    }
  }

  public void commitConfigurationTransaction() throws Exception {
    cm.save();
    if (startedEdit) {
      // Cleared before activating, so a failed activation followed by abort does not also undo and
      // cancel.
      startedEdit = false;
      waitFor(cm.activate(ACTIVATE_TIMEOUT_MILLIS));
    }
  }

  public void abortConfigurationTransaction() throws Exception {
    // Inside the caller's own session, abort does nothing and leaves the pending changes, this
    // work's included, in place.
    if (startedEdit) {
      startedEdit = false;
      if (cm.haveUnactivatedChanges()) {
        cm.undoUnactivatedChanges();
      }
      cm.cancelEdit();
    }
  }

  /** Activates the caller's pending changes. */
  public void activate() throws Exception {
    cm.save();
    waitFor(cm.activate(ACTIVATE_TIMEOUT_MILLIS));
  }

  /**
   * Turns a task's stored failure into a thrown exception, so activation errors reach callers like
   * any other.
   */
  private static void waitFor(ActivationTaskWrapper task) throws Exception {
    task.waitForTaskCompletion();
    Exception e = task.getError();
    if (e != null) {
      throw e;
    }
  }
}
