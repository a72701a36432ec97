// Stand-in for the host application server: ManagementService, the in-process entry point to the
// stand-in domain (StandInDomain): runtime, domain-runtime and edit access. The identity passed in is
// not checked; the edit operations act for the thread's user (weblogic.security.internal.CurrentUser).
package weblogic.management.provider;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.internal.domain.StandInDomain;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.security.acl.internal.AuthenticatedSubject;

public class ManagementService {
  private static final RuntimeAccess RUNTIME_ACCESS = new RuntimeAccess() {
    @Override
    public DomainMBean getDomain() {
      return StandInDomain.get().getDomain();
    }

    @Override
    public String getServerName() {
      return StandInDomain.get().getServerName();
    }

    @Override
    public boolean isAdminServer() {
      return StandInDomain.get().isAdminServer();
    }

    @Override
    public String getAdminServerName() {
      return StandInDomain.get().getAdminServerName();
    }

    @Override
    public ServerRuntimeMBean getServerRuntime() {
      return StandInDomain.get().getServerRuntime();
    }

    @Override
    public ServerMBean getServer() {
      return StandInDomain.get().getServer();
    }

    @Override
    public String toString() {
      return "RuntimeAccess[" + getServerName() + "]";
    }
  };

  private static final DomainAccess DOMAIN_ACCESS = new DomainAccess() {
    @Override
    public DomainRuntimeMBean getDomainRuntime() {
      return StandInDomain.get().getDomainRuntime();
    }
  };

  public static RuntimeAccess getRuntimeAccess(AuthenticatedSubject authenticatedSubject) {
    return RUNTIME_ACCESS;
  }

  public static DomainAccess getDomainAccess(AuthenticatedSubject authenticatedSubject) {
    return DOMAIN_ACCESS;
  }

  /** The edit session of the domain (the stand-in's change manager; its operations act for CurrentUser). */
  public static EditAccess getEditAccess(AuthenticatedSubject authenticatedSubject) {
    return StandInDomain.get().getChangeManager();
  }
}
