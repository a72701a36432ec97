// Stand-in for the host application server: GlobalServiceLocator, the server's HK2 service locator. It
// holds the server's services as constants: weblogic.protocol.URLManagerService.
package weblogic.server;

import org.glassfish.hk2.api.ServiceLocator;
import org.glassfish.hk2.api.ServiceLocatorFactory;
import org.glassfish.hk2.utilities.ServiceLocatorUtilities;

import weblogic.protocol.URLManager;
import weblogic.protocol.URLManagerService;

public class GlobalServiceLocator {
  /** The locator's name in HK2's ServiceLocatorFactory. */
  public static final String NAME = "weblogic.server.GlobalServiceLocator";

  private static volatile ServiceLocator locator;

  public static ServiceLocator getServiceLocator() {
    ServiceLocator l = locator;
    if (l == null) {
      synchronized (GlobalServiceLocator.class) {
        l = locator;
        if (l == null) {
          l = ServiceLocatorFactory.getInstance().create(NAME);
          if (l.getService(URLManagerService.class) == null) {
            ServiceLocatorUtilities.addOneConstant(l, URLManager.getInstance(), null, URLManagerService.class);
          }
          locator = l;
        }
      }
    }
    return l;
  }
}
