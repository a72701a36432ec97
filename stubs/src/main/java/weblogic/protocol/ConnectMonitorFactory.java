// Stand-in for the host application server: ConnectMonitorFactory, with the members this project calls.
package weblogic.protocol;

public class ConnectMonitorFactory {
  public static ConnectMonitor getConnectMonitor() {
    throw new UnsupportedOperationException();
  }
}
