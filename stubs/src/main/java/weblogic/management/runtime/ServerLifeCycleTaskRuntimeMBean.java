// Stand-in for the host application server: ServerLifeCycleTaskRuntimeMBean, one life-cycle operation of
// one server, as returned by the ServerLifeCycleRuntimeMBean operations.
package weblogic.management.runtime;

public interface ServerLifeCycleTaskRuntimeMBean extends RuntimeMBean {
  Exception getError();

  String getName();

  boolean isRunning();

  /** "TASK IN PROGRESS", "TASK COMPLETED" or "FAILED". */
  String getStatus();

  /**
   * "start", "shutdown", "forceShutdown", "suspendWithTimeout" (suspend), "forceSuspend" or
   * "resume".
   */
  String getOperation();

  String getDescription();

  /** The server the operation is for. */
  String getServerName();

  /** When the task began (milliseconds since the epoch). */
  long getBeginTime();

  /** When the task ended (milliseconds since the epoch), 0 while it runs. */
  long getEndTime();
}
