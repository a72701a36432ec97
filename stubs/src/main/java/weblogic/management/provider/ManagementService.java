// Stand-in for the host application server: ManagementService, with the members this project calls.
package weblogic.management.provider;

import weblogic.security.acl.internal.AuthenticatedSubject;

public class ManagementService {
  public static RuntimeAccess getRuntimeAccess(AuthenticatedSubject authenticatedSubject) {
    throw new UnsupportedOperationException();
  }
}
