// Stand-in for the host application server: the three in-process MBean servers of this process, made on
// first use: runtime (RuntimeService, the activated configuration, this server's runtime beans), domain
// runtime (DomainRuntimeService, the activated configuration, the domain runtime beans, every running
// server's runtime beans with Location=<server>, one java.lang:type=OperatingSystem,Location=<server>
// per running server) and edit (EditService, ConfigurationManager, the pending configuration). The
// MBeanTypeService is in all three. Connectors of protocol wlx (weblogic.management.remote.wlx) hand them out.
package weblogic.management.internal.jmx;

import weblogic.management.internal.domain.ChangeManager;
import weblogic.management.internal.domain.StandInDomain;
import weblogic.management.mbeanservers.MBeanTypeService;
import weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean;
import weblogic.management.mbeanservers.edit.ConfigurationManagerMBean;
import weblogic.management.mbeanservers.edit.EditServiceMBean;
import weblogic.management.mbeanservers.runtime.RuntimeServiceMBean;

public final class StandInMBeanServers {
  private static volatile StandInMBeanServers instance;

  private final StandInMBeanServer runtime;
  private final StandInMBeanServer domainRuntime;
  private final StandInMBeanServer edit;

  /** The MBean servers of this process. */
  public static StandInMBeanServers get() {
    StandInMBeanServers s = instance;
    if (s == null) {
      synchronized (StandInMBeanServers.class) {
        s = instance;
        if (s == null) {
          s = new StandInMBeanServers();
          instance = s;
        }
      }
    }
    return s;
  }

  private StandInMBeanServers() {
    StandInDomain domain = StandInDomain.get();
    TypeService typeService = new TypeService();

    runtime = new StandInMBeanServer(StandInMBeanServer.Kind.RUNTIME);
    runtime.register(new RuntimeService(), RuntimeServiceMBean.class, RuntimeServiceMBean.OBJECT_NAME);
    runtime.register(typeService, MBeanTypeService.class, MBeanTypeService.OBJECT_NAME);

    domainRuntime = new StandInMBeanServer(StandInMBeanServer.Kind.DOMAIN_RUNTIME);
    domainRuntime.register(new DomainRuntimeService(), DomainRuntimeServiceMBean.class,
        DomainRuntimeServiceMBean.OBJECT_NAME);
    domainRuntime.register(typeService, MBeanTypeService.class, MBeanTypeService.OBJECT_NAME);

    edit = new StandInMBeanServer(StandInMBeanServer.Kind.EDIT);
    edit.register(typeService, MBeanTypeService.class, MBeanTypeService.OBJECT_NAME);
    EditServiceMBean editService = domain.getEditService();
    edit.register(editService, EditServiceMBean.class, EditServiceMBean.OBJECT_NAME);
    ConfigurationManagerMBean configurationManager = editService.getConfigurationManager();
    if (configurationManager != null) {
      edit.register(configurationManager, ConfigurationManagerMBean.class,
          ChangeManager.CONFIGURATION_MANAGER_OBJECT_NAME);
    }
  }

  public StandInMBeanServer getRuntimeServer() {
    return runtime;
  }

  public StandInMBeanServer getDomainRuntimeServer() {
    return domainRuntime;
  }

  public StandInMBeanServer getEditServer() {
    return edit;
  }

  /**
   * The server looked up by JNDI name (weblogic.management.mbeanservers.runtime, ...domainruntime,
   * ...edit), or null.
   */
  public StandInMBeanServer forJndiName(String jndiName) {
    for (StandInMBeanServer s : new StandInMBeanServer[] {runtime, domainRuntime, edit}) {
      if (s.getKind().getJndiName().equals(jndiName)) {
        return s;
      }
    }
    return null;
  }
}
