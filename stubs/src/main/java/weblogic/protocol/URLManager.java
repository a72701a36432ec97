// Stand-in for the host application server: the URLManagerService of this server. A server's URL comes
// from its configuration in the activated domain (listen address, "localhost" when empty, and listen
// port), and only while the domain knows the server as up or starting (its life cycle state, see
// management.internal.domain.LifeCycleBehaviors). The stand-in's servers listen on one plain port:
// secure and admin protocols have no URL.
package weblogic.protocol;

import java.net.InetAddress;
import java.rmi.UnknownHostException;

import weblogic.management.configuration.ServerMBean;
import weblogic.management.internal.domain.LifeCycleBehaviors;
import weblogic.management.internal.domain.StandInDomain;

public final class URLManager implements URLManagerService {
  private static final URLManager INSTANCE = new URLManager();

  private URLManager() {
  }

  public static URLManager getInstance() {
    return INSTANCE;
  }

  @Override
  public String findURL(String serverName, String protocol) throws UnknownHostException {
    if (serverName == null || protocol == null) {
      return null;
    }
    String p = protocol.trim().toLowerCase();
    if (p.isEmpty() || p.equals("https") || p.equals("t3s") || p.equals("iiops") || p.equals("admin")) {
      return null;
    }
    ServerMBean server = StandInDomain.get().getDomain().lookupServer(serverName);
    if (server == null || !LifeCycleBehaviors.isServerUp(serverName)
        && !LifeCycleBehaviors.STARTING.equals(LifeCycleBehaviors.stateOf(serverName))) {
      return null;
    }
    String host = server.getListenAddress();
    host = host == null || host.trim().isEmpty() ? "localhost" : host.trim();
    try {
      InetAddress.getByName(host);
    } catch (java.net.UnknownHostException e) {
      throw new UnknownHostException("Listen address " + host + " of server " + serverName + " is unknown", e);
    }
    if (host.indexOf(':') >= 0 && !host.startsWith("[")) {
      host = "[" + host + "]";
    }
    return p + "://" + host + ":" + server.getListenPort();
  }
}
