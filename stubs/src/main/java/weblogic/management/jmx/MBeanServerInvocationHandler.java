// Stand-in for the host application server: MBeanServerInvocationHandler, with the members this project calls.
package weblogic.management.jmx;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class MBeanServerInvocationHandler {
  public static ObjectName getObjectName(Object object) {
    throw new UnsupportedOperationException();
  }

  public static Object newProxyInstance(MBeanServerConnection mBeanServerConnection, ObjectName objectName) {
    throw new UnsupportedOperationException();
  }
}
