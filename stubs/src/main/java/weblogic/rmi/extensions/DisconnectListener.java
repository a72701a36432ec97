// Stand-in for the host application server: DisconnectListener, told when a server of the domain goes
// down (registered with weblogic.protocol.ConnectMonitor).
package weblogic.rmi.extensions;

public interface DisconnectListener {
  void onDisconnect(DisconnectEvent disconnectEvent);
}
