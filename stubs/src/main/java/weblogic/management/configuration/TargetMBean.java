// Stand-in for the host application server: TargetMBean, with the members this project calls.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface TargetMBean extends WebLogicMBean {
  String getName();
}
