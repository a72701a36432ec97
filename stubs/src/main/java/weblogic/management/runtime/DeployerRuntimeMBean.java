// Stand-in for the host application server: DeployerRuntimeMBean, the record of the deployment tasks.
package weblogic.management.runtime;

public interface DeployerRuntimeMBean extends RuntimeMBean {
  DeploymentTaskRuntimeMBean[] getDeploymentTaskRuntimes();

  /** The task with this id, or null. */
  DeploymentTaskRuntimeMBean query(String id);
}
