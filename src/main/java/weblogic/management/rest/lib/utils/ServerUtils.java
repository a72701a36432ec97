package weblogic.management.rest.lib.utils;

import java.security.AccessController;

import weblogic.management.provider.ManagementService;
import weblogic.management.provider.RuntimeAccess;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;

/**
 * Who this server is within its domain.
 */
public class ServerUtils {

  /**
   * Fetched once when the class loads, inside doPrivileged, so the current caller's permissions do
   * not limit the lookup.
   */
  private static final AuthenticatedSubject KERNEL_ID =
      (AuthenticatedSubject) AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction());

  /** The server's own identity, used to reach the management service. */
  public static AuthenticatedSubject getKernelIdentity() {
    return KERNEL_ID;
  }

  public static RuntimeAccess getRuntimeAccess() {
    // Looked up again on every call; only the identity is kept.
    return ManagementService.getRuntimeAccess(KERNEL_ID);
  }

  /** True when this process is the admin server of the domain. */
  public static boolean isAdminServer() {
    return getRuntimeAccess().isAdminServer();
  }

  /** The name of this server. */
  public static String getLocalServerName() {
    return getRuntimeAccess().getServerName();
  }
}
