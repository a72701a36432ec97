// Stand-in for the host application server: RuntimeAccess, in-process access to this server's
// activated configuration and runtime beans.
package weblogic.management.provider;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public interface RuntimeAccess {
  /** The activated configuration of the domain. */
  DomainMBean getDomain();

  /** This server's name. */
  String getServerName();

  /** True when this server is the domain's admin server. */
  boolean isAdminServer();

  /** The name of the domain's admin server. */
  String getAdminServerName();

  /** The root of this server's runtime beans. */
  ServerRuntimeMBean getServerRuntime();

  /** This server's configuration (in the activated configuration). */
  ServerMBean getServer();
}
