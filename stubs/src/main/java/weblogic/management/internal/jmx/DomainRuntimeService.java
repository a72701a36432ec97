// Stand-in for the host application server: the DomainRuntimeServiceMBean of the domain runtime MBean
// server: the activated configuration, the domain runtime root and the running servers' runtime roots.
package weblogic.management.internal.jmx;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.internal.domain.StandInDomain;
import weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

final class DomainRuntimeService implements DomainRuntimeServiceMBean {
  @Override
  public DomainMBean getDomainConfiguration() {
    return StandInDomain.get().getDomain();
  }

  @Override
  public DomainRuntimeMBean getDomainRuntime() {
    return StandInDomain.get().getDomainRuntime();
  }

  @Override
  public ServerRuntimeMBean[] getServerRuntimes() {
    return StandInDomain.get().getRunningServerRuntimes();
  }

  @Override
  public ServerRuntimeMBean lookupServerRuntime(String name) {
    if (name == null) {
      return null;
    }
    for (ServerRuntimeMBean server : StandInDomain.get().getRunningServerRuntimes()) {
      if (name.equals(server.getName())) {
        return server;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return DomainRuntimeServiceMBean.OBJECT_NAME;
  }
}
