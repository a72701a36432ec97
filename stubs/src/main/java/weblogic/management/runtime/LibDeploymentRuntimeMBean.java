// Stand-in for the host application server: LibDeploymentRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

import java.util.Properties;

public interface LibDeploymentRuntimeMBean extends RuntimeMBean {
  DeploymentProgressObjectMBean redeploy(String[] strings, Properties properties);

  DeploymentProgressObjectMBean undeploy(String[] strings, Properties properties);
}
