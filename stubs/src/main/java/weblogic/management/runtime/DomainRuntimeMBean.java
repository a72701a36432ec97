// Stand-in for the host application server: DomainRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface DomainRuntimeMBean extends RuntimeMBean {
  AppRuntimeStateRuntimeMBean getAppRuntimeStateRuntime();

  DeployerRuntimeMBean getDeployerRuntime();

  DeploymentManagerMBean getDeploymentManager();

  EditSessionConfigurationManagerMBean getEditSessionConfigurationManager();

  ServerLifeCycleRuntimeMBean lookupServerLifeCycleRuntime(String name);
}
