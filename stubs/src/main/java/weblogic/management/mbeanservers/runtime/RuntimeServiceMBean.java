// Stand-in for the host application server: RuntimeServiceMBean, with the members this project calls.
package weblogic.management.mbeanservers.runtime;

import weblogic.management.configuration.DomainMBean;

public interface RuntimeServiceMBean {
  String OBJECT_NAME = null;

  DomainMBean getDomainConfiguration();
}
