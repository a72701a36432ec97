// Stand-in for the host application server: EditServiceMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

import weblogic.management.configuration.DomainMBean;

public interface EditServiceMBean {
  String OBJECT_NAME = null;

  AppDeploymentConfigurationManagerMBean getAppDeploymentConfigurationManager();

  ConfigurationManagerMBean getConfigurationManager();

  DomainMBean getDomainConfiguration();
}
