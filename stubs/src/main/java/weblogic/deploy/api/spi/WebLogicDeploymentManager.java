// Stand-in for the host application server: WebLogicDeploymentManager, the server's JSR-88
// DeploymentManager. Only the disconnected one exists here (SessionHelper.
// getDisconnectedDeploymentManager()): it inspects archives and writes plans; deployment itself goes
// through the domain's DeploymentManagerMBean.
package weblogic.deploy.api.spi;

import javax.enterprise.deploy.spi.DeploymentManager;

public interface WebLogicDeploymentManager extends DeploymentManager {
  /** Whether the manager is connected to a running domain (false for a disconnected manager). */
  boolean isConnected();
}
