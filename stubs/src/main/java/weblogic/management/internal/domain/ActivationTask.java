// Stand-in for the host application server: the task of one activation (or resolve) of pending
// configuration changes. The stand-in activates within the activate call, so a task is complete when
// the caller gets it; getError() is null on success, else the failure.
package weblogic.management.internal.domain;

import weblogic.management.mbeanservers.edit.ActivationTaskMBean;

public final class ActivationTask implements ActivationTaskMBean {
  /** State of a task that completed without error. */
  public static final String STATE_COMPLETED = "COMPLETED";
  /** State of a task that failed. */
  public static final String STATE_FAILED = "FAILED";

  private final String operation;
  private final String user;
  private final Exception error;

  ActivationTask(String operation, String user, Exception error) {
    this.operation = operation;
    this.user = user;
    this.error = error;
  }

  @Override
  public Exception getError() {
    return error;
  }

  /** Returns at once: the task completed before it was handed out. */
  @Override
  public void waitForTaskCompletion() {
  }

  public String getState() {
    return error == null ? STATE_COMPLETED : STATE_FAILED;
  }

  @Override
  public String toString() {
    return "ActivationTask[" + operation + " by " + user + ", " + getState()
        + (error != null ? ": " + error.getMessage() : "") + "]";
  }
}
