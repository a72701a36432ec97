// Stand-in for the host application server: PartitionMBean, with the members this project calls.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface PartitionMBean extends WebLogicMBean {
  String getName();
}
