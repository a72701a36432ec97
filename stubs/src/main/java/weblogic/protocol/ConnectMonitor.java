// Stand-in for the host application server: ConnectMonitor, with the members this project calls.
package weblogic.protocol;

import weblogic.rmi.extensions.ConnectListener;
import weblogic.rmi.extensions.DisconnectListener;

public interface ConnectMonitor {
  void addConnectDisconnectListener(ConnectListener connectListener, DisconnectListener disconnectListener);
}
