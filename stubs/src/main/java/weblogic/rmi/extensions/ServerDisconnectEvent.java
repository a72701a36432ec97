// Stand-in for the host application server: ServerDisconnectEvent, with the members this project calls.
package weblogic.rmi.extensions;

public class ServerDisconnectEvent extends DisconnectEvent {
  public String getServerName() {
    throw new UnsupportedOperationException();
  }
}
