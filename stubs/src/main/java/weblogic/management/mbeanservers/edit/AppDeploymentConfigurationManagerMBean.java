// Stand-in for the host application server: AppDeploymentConfigurationManagerMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

public interface AppDeploymentConfigurationManagerMBean {
  AppDeploymentConfigurationMBean editDeploymentConfiguration(String string1, String string2);

  AppDeploymentConfigurationMBean loadDeploymentConfiguration(String string1, String string2);

  void releaseDeploymentConfiguration(String name);
}
