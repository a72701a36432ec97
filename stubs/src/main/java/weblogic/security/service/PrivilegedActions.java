// Stand-in for the host application server: PrivilegedActions, hands out the server's own identity.
package weblogic.security.service;

import java.security.PrivilegedAction;

import weblogic.security.acl.internal.AuthenticatedSubject;

public class PrivilegedActions {
  public static PrivilegedAction getKernelIdentityAction() {
    return new PrivilegedAction<AuthenticatedSubject>() {
      @Override
      public AuthenticatedSubject run() {
        return AuthenticatedSubject.KERNEL;
      }
    };
  }
}
