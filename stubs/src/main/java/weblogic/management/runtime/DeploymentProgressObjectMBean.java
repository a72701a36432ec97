// Stand-in for the host application server: DeploymentProgressObjectMBean, with the members this project calls.
package weblogic.management.runtime;

public interface DeploymentProgressObjectMBean extends RuntimeMBean {
  DeploymentTaskRuntimeMBean getDeploymentTaskRuntime();

  String getId();
}
