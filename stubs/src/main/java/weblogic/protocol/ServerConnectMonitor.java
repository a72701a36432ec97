// Stand-in for the host application server: the ConnectMonitor of this server. The stand-in's server
// life cycle (management.internal.domain.LifeCycleBehaviors) calls serverConnected when a server of the
// domain comes up and serverDisconnected when it goes down; the listeners are told in that thread, in
// the order they were added. A listener that throws does not stop the others.
package weblogic.protocol;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.rmi.extensions.ConnectEvent;
import weblogic.rmi.extensions.ConnectListener;
import weblogic.rmi.extensions.DisconnectListener;
import weblogic.rmi.extensions.ServerDisconnectEvent;

public final class ServerConnectMonitor implements ConnectMonitor {
  private static final Logger LOG = Logger.getLogger(ServerConnectMonitor.class.getName());
  private static final ServerConnectMonitor INSTANCE = new ServerConnectMonitor();

  private final List<ConnectListener> connectListeners = new CopyOnWriteArrayList<>();
  private final List<DisconnectListener> disconnectListeners = new CopyOnWriteArrayList<>();

  private ServerConnectMonitor() {
  }

  public static ServerConnectMonitor getInstance() {
    return INSTANCE;
  }

  @Override
  public void addConnectDisconnectListener(ConnectListener connectListener, DisconnectListener disconnectListener) {
    if (connectListener != null) {
      connectListeners.add(connectListener);
    }
    if (disconnectListener != null) {
      disconnectListeners.add(disconnectListener);
    }
  }

  @Override
  public void removeConnectDisconnectListener(ConnectListener connectListener,
      DisconnectListener disconnectListener) {
    if (connectListener != null) {
      connectListeners.remove(connectListener);
    }
    if (disconnectListener != null) {
      disconnectListeners.remove(disconnectListener);
    }
  }

  /** Tells the connect listeners that the server came up. */
  public void serverConnected(String serverName) {
    ConnectEvent event = new ConnectEvent(serverName);
    for (ConnectListener l : connectListeners) {
      try {
        l.onConnect(event);
      } catch (RuntimeException e) {
        LOG.log(Level.FINE, "Connect listener " + l + " failed on " + event, e);
      }
    }
  }

  /** Tells the disconnect listeners that the server went down. */
  public void serverDisconnected(String serverName) {
    ServerDisconnectEvent event = new ServerDisconnectEvent(serverName);
    for (DisconnectListener l : disconnectListeners) {
      try {
        l.onDisconnect(event);
      } catch (RuntimeException e) {
        LOG.log(Level.FINE, "Disconnect listener " + l + " failed on " + event, e);
      }
    }
  }
}
