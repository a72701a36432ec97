// Stand-in for the host application server: AppDeploymentRuntimeMBean, the control of one deployed
// application (one per AppDeployment of the activated configuration). A null or empty targets means all
// of the application's targets; every operation returns the progress object of its task.
package weblogic.management.runtime;

import java.util.Properties;

public interface AppDeploymentRuntimeMBean extends RuntimeMBean {
  String getApplicationName();

  String getApplicationVersion();

  /** The module ids of the application. */
  String[] getModules();

  DeploymentProgressObjectMBean redeploy(String[] targets, String plan, Properties deploymentOptions);

  DeploymentProgressObjectMBean start(String[] targets, Properties deploymentOptions);

  DeploymentProgressObjectMBean stop(String[] targets, Properties deploymentOptions);

  DeploymentProgressObjectMBean undeploy(String[] targets, Properties deploymentOptions);

  DeploymentProgressObjectMBean update(String[] targets, String plan, Properties deploymentOptions);
}
