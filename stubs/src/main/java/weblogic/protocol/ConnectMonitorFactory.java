// Stand-in for the host application server: ConnectMonitorFactory, static access to the server's
// ConnectMonitor.
package weblogic.protocol;

public class ConnectMonitorFactory {
  public static ConnectMonitor getConnectMonitor() {
    return ServerConnectMonitor.getInstance();
  }
}
