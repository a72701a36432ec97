// Stand-in for the host application server: DomainRuntimeServiceMBean, with the members this project calls.
package weblogic.management.mbeanservers.domainruntime;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public interface DomainRuntimeServiceMBean {
  String OBJECT_NAME = null;

  DomainMBean getDomainConfiguration();

  DomainRuntimeMBean getDomainRuntime();

  ServerRuntimeMBean[] getServerRuntimes();

  ServerRuntimeMBean lookupServerRuntime(String name);
}
