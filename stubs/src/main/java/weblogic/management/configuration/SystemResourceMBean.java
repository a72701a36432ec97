// Stand-in for the host application server: SystemResourceMBean, with the members this project calls.
package weblogic.management.configuration;

public interface SystemResourceMBean extends DeploymentMBean {
  String getName();

  TargetMBean[] getTargets();

  String getType();
}
