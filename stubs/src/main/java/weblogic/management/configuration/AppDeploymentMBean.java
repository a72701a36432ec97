// Stand-in for the host application server: AppDeploymentMBean, the configuration of a deployed
// application: its source, its deployment plan and its targets (the values the deployer computes, such as
// the module type and the version, are read only).
package weblogic.management.configuration;

public interface AppDeploymentMBean extends BasicDeploymentMBean, TargetInfoMBean {
  /** The plan's path made absolute, or null without a plan. */
  String getAbsolutePlanPath();

  String getAbsoluteSourcePath();

  /** The name without its version. */
  String getApplicationName();

  /** "ear", "war", "ejb", "rar", "car", "jdbc", "jms", ... as read from the source. */
  String getModuleType();

  String getName();

  String getSourcePath();

  void setSourcePath(String sourcePath);

  String getPlanPath();

  void setPlanPath(String planPath);

  SubDeploymentMBean[] getSubDeployments();

  TargetMBean[] getTargets();

  /** The archive version (the manifest's Weblogic-Application-Version), or null. */
  String getVersionIdentifier();

  boolean isInternalApp();
}
