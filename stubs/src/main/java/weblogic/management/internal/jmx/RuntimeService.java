// Stand-in for the host application server: the RuntimeServiceMBean of the runtime MBean server, over the
// stand-in domain of this process.
package weblogic.management.internal.jmx;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.internal.domain.StandInDomain;
import weblogic.management.mbeanservers.runtime.RuntimeServiceMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

final class RuntimeService implements RuntimeServiceMBean {
  @Override
  public DomainMBean getDomainConfiguration() {
    return StandInDomain.get().getDomain();
  }

  @Override
  public ServerRuntimeMBean getServerRuntime() {
    return StandInDomain.get().getServerRuntime();
  }

  @Override
  public ServerMBean getServerConfiguration() {
    return StandInDomain.get().getServer();
  }

  @Override
  public String getServerName() {
    return StandInDomain.get().getServerName();
  }

  @Override
  public String toString() {
    return RuntimeServiceMBean.OBJECT_NAME;
  }
}
