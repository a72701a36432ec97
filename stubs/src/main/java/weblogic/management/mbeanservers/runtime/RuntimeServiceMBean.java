// Stand-in for the host application server: RuntimeServiceMBean, the service bean of a server's runtime
// MBean server ("weblogic.management.mbeanservers.runtime"): the activated configuration and this
// server's runtime beans.
package weblogic.management.mbeanservers.runtime;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public interface RuntimeServiceMBean {
  String OBJECT_NAME = "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";

  /** The activated configuration (read only through this server). */
  DomainMBean getDomainConfiguration();

  /** This server's runtime root. */
  ServerRuntimeMBean getServerRuntime();

  /** This server's configuration (null if it was removed from the configuration). */
  ServerMBean getServerConfiguration();

  /** This server's name. */
  String getServerName();
}
