// Stand-in for the host application server: DeploymentManagerMBean, the domain's deployment operations
// and the runtimes of deployed applications and libraries. Every operation returns the progress object of
// the task it started (see weblogic.management.internal.domain.Deployer). The parameter names are those
// the REST clients send.
package weblogic.management.runtime;

import java.util.Properties;

public interface DeploymentManagerMBean extends RuntimeMBean {
  String confirmApplicationName(boolean isLibrary, String applicationPath, String name, String archiveVersion,
      String planVersion);

  /**
   * Deploys (and starts) an application, or a library with the option library=true. Options: editSession,
   * library, resourceGroup, resourceGroupTemplate.
   */
  DeploymentProgressObjectMBean deploy(String name, String applicationPath, String[] targets, String plan,
      Properties deploymentOptions);

  /** Deploys an application without starting it (it stays prepared). */
  DeploymentProgressObjectMBean distribute(String name, String applicationPath, String[] targets, String plan,
      Properties deploymentOptions);

  DeploymentProgressObjectMBean redeploy(String name, String[] targets, String plan, Properties deploymentOptions);

  DeploymentProgressObjectMBean update(String name, String[] targets, String plan, Properties deploymentOptions);

  DeploymentProgressObjectMBean undeploy(String name, String[] targets, Properties deploymentOptions);

  AppDeploymentRuntimeMBean lookupAppDeploymentRuntime(String name);

  LibDeploymentRuntimeMBean lookupLibDeploymentRuntime(String name);

  AppDeploymentRuntimeMBean[] getAppDeploymentRuntimes();

  LibDeploymentRuntimeMBean[] getLibDeploymentRuntimes();

  DeploymentProgressObjectMBean[] getDeploymentProgressObjects();
}
