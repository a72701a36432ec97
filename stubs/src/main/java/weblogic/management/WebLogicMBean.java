// Stand-in for the host application server: WebLogicMBean, with the members this project calls.
package weblogic.management;

import javax.management.ObjectName;

public interface WebLogicMBean {
  String getName();

  ObjectName getObjectName();

  WebLogicMBean getParent();
}
