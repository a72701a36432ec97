// Stand-in for the host application server: AuthenticatedSubject, an identity inside the server;
// the stand-in has one, the server's own (kernel) identity.
package weblogic.security.acl.internal;

public class AuthenticatedSubject {
  public static final AuthenticatedSubject KERNEL = new AuthenticatedSubject("<kernel>");

  private final String name;

  private AuthenticatedSubject(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
