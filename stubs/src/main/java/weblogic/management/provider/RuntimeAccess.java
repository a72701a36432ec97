// Stand-in for the host application server: RuntimeAccess, with the members this project calls.
package weblogic.management.provider;

import weblogic.management.configuration.DomainMBean;

public interface RuntimeAccess {
  DomainMBean getDomain();
}
