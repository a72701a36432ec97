// Stand-in for the host application server: DomainAccess, in-process access to the domain-wide runtime
// beans (admin server only).
package weblogic.management.provider;

import weblogic.management.runtime.DomainRuntimeMBean;

public interface DomainAccess {
  /** The domain runtime root on the admin server; null on other servers. */
  DomainRuntimeMBean getDomainRuntime();
}
