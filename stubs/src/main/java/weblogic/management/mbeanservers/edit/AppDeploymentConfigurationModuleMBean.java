// Stand-in for the host application server: AppDeploymentConfigurationModuleMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

public interface AppDeploymentConfigurationModuleMBean {
  DescriptorMBean[] getDescriptors();

  String getName();
}
