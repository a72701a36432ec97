// Stand-in for the host application server: RuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface RuntimeMBean extends WebLogicMBean {
  WebLogicMBean getParent();
}
