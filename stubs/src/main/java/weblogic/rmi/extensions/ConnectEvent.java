// Stand-in for the host application server: ConnectEvent, with the members this project calls.
package weblogic.rmi.extensions;

public class ConnectEvent {
  public String getServerName() {
    throw new UnsupportedOperationException();
  }
}
