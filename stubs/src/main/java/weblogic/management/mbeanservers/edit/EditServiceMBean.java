// Stand-in for the host application server: EditServiceMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

import weblogic.management.configuration.DomainMBean;

public interface EditServiceMBean {
  /** The ObjectName of the edit service in the edit MBean server. */
  String OBJECT_NAME = "com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean";

  AppDeploymentConfigurationManagerMBean getAppDeploymentConfigurationManager();

  ConfigurationManagerMBean getConfigurationManager();

  DomainMBean getDomainConfiguration();
}
