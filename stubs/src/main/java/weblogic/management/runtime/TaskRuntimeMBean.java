// Stand-in for the host application server: TaskRuntimeMBean, a piece of work a runtime operation started
// and that clients can follow.
package weblogic.management.runtime;

public interface TaskRuntimeMBean extends RuntimeMBean {
  boolean isRunning();

  /** "TASK IN PROGRESS", "TASK COMPLETED" or "FAILED". */
  String getStatus();

  String getDescription();

  /** When the task began (milliseconds since the epoch). */
  long getBeginTime();

  /** When the task ended (milliseconds since the epoch), 0 while it runs. */
  long getEndTime();

  /** Why the task failed, or null. */
  Exception getError();
}
