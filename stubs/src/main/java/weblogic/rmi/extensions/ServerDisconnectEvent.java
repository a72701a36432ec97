// Stand-in for the host application server: ServerDisconnectEvent, the DisconnectEvent of a server of the
// domain that went down.
package weblogic.rmi.extensions;

public class ServerDisconnectEvent extends DisconnectEvent {
  private final String serverName;

  public ServerDisconnectEvent(String serverName) {
    this(serverName, null);
  }

  public ServerDisconnectEvent(String serverName, Throwable throwable) {
    super(throwable);
    this.serverName = serverName;
  }

  /** The server that went down. */
  public String getServerName() {
    return serverName;
  }

  @Override
  public String toString() {
    return "ServerDisconnectEvent[" + serverName + "]";
  }
}
