// Stand-in for the host application server: ConnectMonitor, tells listeners when servers of the domain
// come up (ConnectEvent) and go down (ServerDisconnectEvent).
package weblogic.protocol;

import weblogic.rmi.extensions.ConnectListener;
import weblogic.rmi.extensions.DisconnectListener;

public interface ConnectMonitor {
  /** Adds either listener or both (a null one is skipped). */
  void addConnectDisconnectListener(ConnectListener connectListener, DisconnectListener disconnectListener);

  /** Removes either listener or both (a null one is skipped). */
  void removeConnectDisconnectListener(ConnectListener connectListener, DisconnectListener disconnectListener);
}
