// Stand-in for the host application server: DomainRuntimeMBean, the root of the domain-wide runtime
// beans on the admin server.
package weblogic.management.runtime;

public interface DomainRuntimeMBean extends RuntimeMBean {
  AppRuntimeStateRuntimeMBean getAppRuntimeStateRuntime();

  DeployerRuntimeMBean getDeployerRuntime();

  DeploymentManagerMBean getDeploymentManager();

  EditSessionConfigurationManagerMBean getEditSessionConfigurationManager();

  ServerLifeCycleRuntimeMBean lookupServerLifeCycleRuntime(String name);

  /** One per configured server, running or not. */
  ServerLifeCycleRuntimeMBean[] getServerLifeCycleRuntimes();

  /** The runtimes of the running servers. */
  ServerRuntimeMBean[] getServerRuntimes();

  ServerRuntimeMBean lookupServerRuntime(String name);

  /** When the domain runtime came up (milliseconds since the epoch). */
  long getActivationTime();
}
