// Stand-in for the host application server: SystemResourceMBean, a JDBC, JMS, WLDF or custom system
// resource of the domain (targets come from DeploymentMBean).
package weblogic.management.configuration;

public interface SystemResourceMBean extends DeploymentMBean {
  String getName();

  TargetMBean[] getTargets();

  String getType();
}
