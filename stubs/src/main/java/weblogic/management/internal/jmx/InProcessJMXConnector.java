// Stand-in for the host application server: the JMXConnector of protocol wlx. It never dials out: the
// URL path [/<partition>]/jndi/<server name> picks one of this process's in-process MBean servers
// (StandInMBeanServers); host and port are ignored.
package weblogic.management.internal.jmx;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServerConnection;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ListenerNotFoundException;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

/**
 * Reads the partition and server name from the URL once, in the constructor: "/p1/jndi/x" gives
 * partition p1, while "/jndi/x" gives null. connect binds to the matching in-process server at
 * most once and sends OPENED. close marks the connector closed for good and sends CLOSED only if
 * it had connected. getMBeanServerConnection hands back that server object itself.
 */
public final class InProcessJMXConnector implements JMXConnector {
  private static final String JNDI = "/jndi/";
  private static final AtomicLong IDS = new AtomicLong();

  private final JMXServiceURL url;
  private final String partition;
  private final String jndiName;
  private final NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();
  private final AtomicLong sequence = new AtomicLong();
  private volatile StandInMBeanServer server;
  private volatile String connectionId;
  private volatile boolean closed;

  public InProcessJMXConnector(JMXServiceURL url) throws MalformedURLException {
    this.url = url;
    String path = url.getURLPath();
    int i = path == null ? -1 : path.indexOf(JNDI);
    if (i < 0 || i + JNDI.length() >= path.length()) {
      throw new MalformedURLException("Expected [/<partition>]/jndi/<MBean server name> in " + url);
    }
    String prefix = path.substring(0, i);
    partition = prefix.length() > 1 ? prefix.substring(1) : null;
    jndiName = path.substring(i + JNDI.length());
  }

  /** The partition named in the URL path, or null (the stand-in has the same MBean servers for all). */
  public String getPartition() {
    return partition;
  }

  public String getJndiName() {
    return jndiName;
  }

  @Override
  public void connect() throws IOException {
    connect(null);
  }

  @Override
  public synchronized void connect(Map<String, ?> env) throws IOException {
    if (closed) {
      throw new IOException("The connector to " + url + " is closed");
    }
    if (server != null) {
      return;
    }
    StandInMBeanServer s = StandInMBeanServers.get().forJndiName(jndiName);
    if (s == null) {
      throw new IOException("No MBean server " + jndiName + " (" + url + ")");
    }
    server = s;
    connectionId = "wlx " + jndiName + (partition != null ? " partition " + partition : "") + " "
        + IDS.incrementAndGet();
    notify(JMXConnectionNotification.OPENED, "Connected to " + jndiName);
  }

  @Override
  public MBeanServerConnection getMBeanServerConnection() throws IOException {
    StandInMBeanServer s = server;
    if (closed) {
      throw new IOException("The connector to " + url + " is closed");
    }
    if (s == null) {
      throw new IOException("The connector to " + url + " is not connected");
    }
    return s;
  }

  @Override
  public MBeanServerConnection getMBeanServerConnection(Subject delegationSubject) throws IOException {
    // the stand-in checks no identities: every subject sees the same server
    return getMBeanServerConnection();
  }

  @Override
  public synchronized void close() throws IOException {
    if (closed) {
      return;
    }
    closed = true;
    if (server != null) {
      notify(JMXConnectionNotification.CLOSED, "Closed the connection to " + jndiName);
    }
  }

  private void notify(String type, String message) {
    broadcaster.sendNotification(
        new JMXConnectionNotification(type, this, connectionId, sequence.incrementAndGet(), message, null));
  }

  @Override
  public void addConnectionNotificationListener(NotificationListener listener, NotificationFilter filter,
      Object handback) {
    broadcaster.addNotificationListener(listener, filter, handback);
  }

  @Override
  public void removeConnectionNotificationListener(NotificationListener listener)
      throws ListenerNotFoundException {
    broadcaster.removeNotificationListener(listener);
  }

  @Override
  public void removeConnectionNotificationListener(NotificationListener l, NotificationFilter f, Object handback)
      throws ListenerNotFoundException {
    broadcaster.removeNotificationListener(l, f, handback);
  }

  @Override
  public String getConnectionId() throws IOException {
    if (closed || server == null) {
      throw new IOException("The connector to " + url + " is not connected");
    }
    return connectionId;
  }

  @Override
  public String toString() {
    return "InProcessJMXConnector[" + url + "]";
  }
}
