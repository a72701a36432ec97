// Stand-in for the host application server: ConnectListener, told when a server of the domain comes up
// (registered with weblogic.protocol.ConnectMonitor).
package weblogic.rmi.extensions;

public interface ConnectListener {
  void onConnect(ConnectEvent connectEvent);
}
