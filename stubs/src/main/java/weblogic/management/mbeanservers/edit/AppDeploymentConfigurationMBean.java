// Stand-in for the host application server: AppDeploymentConfigurationMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

public interface AppDeploymentConfigurationMBean {
  DescriptorMBean[] getDescriptors();

  AppDeploymentConfigurationModuleMBean[] getModules();
}
