// Stand-in for the host application server: DeploymentMBean, the configuration of something deployed
// to targets (system resources, applications); with the members this project calls and its targets.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface DeploymentMBean extends WebLogicMBean {
  /** The servers and clusters it is deployed to (a reference). */
  TargetMBean[] getTargets();

  void setTargets(TargetMBean[] targets);
}
