// Stand-in for the host application server: ConnectEvent, told to ConnectListeners when a server of the
// domain comes up (see weblogic.protocol.ConnectMonitor).
package weblogic.rmi.extensions;

public class ConnectEvent {
  private final String serverName;

  public ConnectEvent(String serverName) {
    this.serverName = serverName;
  }

  /** The server that connected. */
  public String getServerName() {
    return serverName;
  }

  @Override
  public String toString() {
    return "ConnectEvent[" + serverName + "]";
  }
}
