// Stand-in for the host application server: AppDeploymentRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

import java.util.Properties;

public interface AppDeploymentRuntimeMBean extends RuntimeMBean {
  DeploymentProgressObjectMBean redeploy(String[] strings, String string, Properties properties);

  DeploymentProgressObjectMBean start(String[] strings, Properties properties);

  DeploymentProgressObjectMBean stop(String[] strings, Properties properties);

  DeploymentProgressObjectMBean undeploy(String[] strings, Properties properties);

  DeploymentProgressObjectMBean update(String[] strings, String string, Properties properties);
}
