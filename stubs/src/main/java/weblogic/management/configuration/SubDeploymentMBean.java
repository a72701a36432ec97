// Stand-in for the host application server: SubDeploymentMBean, with the members this project calls.
package weblogic.management.configuration;

public interface SubDeploymentMBean extends TargetInfoMBean {
  String getName();
}
