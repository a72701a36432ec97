// Stand-in for the host application server: DeploymentManagerMBean, the domain's deployment operations
// and the runtimes of deployed applications and libraries.
package weblogic.management.runtime;

import java.util.Properties;

public interface DeploymentManagerMBean extends RuntimeMBean {
  String confirmApplicationName(boolean bValue, String string1, String string2, String string3, String string4);

  DeploymentProgressObjectMBean deploy(String string1, String string2, String[] strings, String string3, Properties properties);

  AppDeploymentRuntimeMBean lookupAppDeploymentRuntime(String name);

  LibDeploymentRuntimeMBean lookupLibDeploymentRuntime(String name);

  AppDeploymentRuntimeMBean[] getAppDeploymentRuntimes();

  LibDeploymentRuntimeMBean[] getLibDeploymentRuntimes();

  DeploymentProgressObjectMBean[] getDeploymentProgressObjects();
}
