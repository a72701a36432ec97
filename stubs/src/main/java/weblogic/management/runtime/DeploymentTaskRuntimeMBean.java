// Stand-in for the host application server: DeploymentTaskRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface DeploymentTaskRuntimeMBean extends RuntimeMBean {
  Exception getError();

  String getId();

  boolean isPendingActivation();

  boolean isRunning();
}
