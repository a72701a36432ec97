// Stand-in for the host application server: MBeanProxy, with the members this project calls.
package weblogic.management.internal;

import javax.management.ObjectName;

public class MBeanProxy {
  public ObjectName getObjectName() {
    throw new UnsupportedOperationException();
  }
}
