// Stand-in for the host application server: LibDeploymentRuntimeMBean, the control of one deployed
// library (one per Library of the activated configuration). A null or empty targets means all of the
// library's targets; every operation returns the progress object of its task.
package weblogic.management.runtime;

import java.util.Properties;

public interface LibDeploymentRuntimeMBean extends RuntimeMBean {
  String getLibraryName();

  String getLibraryIdentifier();

  String getSpecificationVersion();

  String getImplementationVersion();

  DeploymentProgressObjectMBean redeploy(String[] targets, Properties deploymentOptions);

  DeploymentProgressObjectMBean undeploy(String[] targets, Properties deploymentOptions);
}
