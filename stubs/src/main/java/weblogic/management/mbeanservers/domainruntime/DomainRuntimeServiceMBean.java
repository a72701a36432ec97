// Stand-in for the host application server: DomainRuntimeServiceMBean, the service bean of the domain
// runtime MBean server ("weblogic.management.mbeanservers.domainruntime", admin server): the activated
// configuration, the domain runtime root and the runtime roots of the running servers.
package weblogic.management.mbeanservers.domainruntime;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public interface DomainRuntimeServiceMBean {
  String OBJECT_NAME =
      "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean";

  DomainMBean getDomainConfiguration();

  /** The domain runtime root; null on a server that is not the admin server. */
  DomainRuntimeMBean getDomainRuntime();

  /** The runtime roots of the running servers only. */
  ServerRuntimeMBean[] getServerRuntimes();

  /** The runtime root of a running server, null for a server that is not running or not known. */
  ServerRuntimeMBean lookupServerRuntime(String name);
}
