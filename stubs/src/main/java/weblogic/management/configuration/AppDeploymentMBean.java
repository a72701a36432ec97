// Stand-in for the host application server: AppDeploymentMBean, with the members this project calls.
package weblogic.management.configuration;

public interface AppDeploymentMBean extends BasicDeploymentMBean, TargetInfoMBean {
  String getAbsolutePlanPath();

  String getAbsoluteSourcePath();

  String getApplicationName();

  String getModuleType();

  String getName();

  String getSourcePath();

  SubDeploymentMBean[] getSubDeployments();

  TargetMBean[] getTargets();

  String getVersionIdentifier();

  boolean isInternalApp();
}
