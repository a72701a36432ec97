// Stand-in for the host application server: DeployerRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface DeployerRuntimeMBean extends RuntimeMBean {
  DeploymentTaskRuntimeMBean[] getDeploymentTaskRuntimes();

  DeploymentTaskRuntimeMBean query(String name);
}
