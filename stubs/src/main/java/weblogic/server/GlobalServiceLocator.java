// Stand-in for the host application server: GlobalServiceLocator, with the members this project calls.
package weblogic.server;

import org.glassfish.hk2.api.ServiceLocator;

public class GlobalServiceLocator {
  public static ServiceLocator getServiceLocator() {
    throw new UnsupportedOperationException();
  }
}
