// Stand-in for the host application server: DeploymentProgressObjectMBean, the progress of one deployment
// task as the DeploymentManagerMBean operations return it (one per DeploymentTaskRuntime, same name).
package weblogic.management.runtime;

public interface DeploymentProgressObjectMBean extends RuntimeMBean {
  String STATE_INITIALIZED = "STATE_INITIALIZED";
  String STATE_RUNNING = "STATE_RUNNING";
  String STATE_COMPLETED = "STATE_COMPLETED";
  String STATE_FAILED = "STATE_FAILED";
  String STATE_DEFERRED = "STATE_DEFERRED";

  DeploymentTaskRuntimeMBean getDeploymentTaskRuntime();

  String getId();

  /** One of the STATE_ constants. */
  String getState();

  /** "deploy", "distribute", "redeploy", "update", "undeploy", "start" or "stop". */
  String getOperationType();

  String getApplicationName();

  boolean isLibrary();

  String[] getTargets();

  String[] getCompletedTargets();

  String[] getFailedTargets();

  /** The errors of the task that concern no single target. */
  Exception[] getRootExceptions();

  /** The errors of the task on one target. */
  Exception[] getExceptions(String target);

  /** Milliseconds since the epoch. */
  long getStartTime();

  /** Milliseconds since the epoch, 0 while the task runs. */
  long getEndTime();
}
