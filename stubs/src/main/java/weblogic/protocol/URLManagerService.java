// Stand-in for the host application server: URLManagerService, the service (found through
// weblogic.server.GlobalServiceLocator) that knows the URLs of the running servers of the domain.
package weblogic.protocol;

import java.rmi.UnknownHostException;

public interface URLManagerService {
  /**
   * The URL, {@code <protocol>://<host>:<port>}, at which the server answers the protocol; null when the
   * server is not configured, not running, or does not listen for that protocol.
   *
   * @throws UnknownHostException when the server's listen address does not resolve
   */
  String findURL(String serverName, String protocol) throws UnknownHostException;
}
