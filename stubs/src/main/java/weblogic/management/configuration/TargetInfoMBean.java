// Stand-in for the host application server: TargetInfoMBean, with the members this project calls.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface TargetInfoMBean extends WebLogicMBean {
  /** The servers and clusters it is targeted to (a reference). */
  TargetMBean[] getTargets();

  void setTargets(TargetMBean[] targets);
}
