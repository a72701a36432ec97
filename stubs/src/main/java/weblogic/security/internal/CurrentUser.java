// Stand-in for the host application server: the identity the current thread works as. A servlet filter
// (weblogic.servlet.internal.SubjectFilter) sets the request's authenticated user, and the request's
// Authorization header (the credentials that server-to-server calls made for the request send along),
// for the request's duration, with the user's roles among the realm's (ROLES); work handed to other
// threads takes the caller's identity (all three) along with capture()/restore(...). A thread without a
// user (internal work, unauthenticated calls) counts as the server's own (kernel) identity.
package weblogic.security.internal;

import java.util.Collections;
import java.util.Set;

public final class CurrentUser {
  /** The name the server's own (kernel) identity goes by. */
  public static final String KERNEL = "<kernel>";

  private static final ThreadLocal<String> USER = new ThreadLocal<>();
  private static final ThreadLocal<String> AUTHORIZATION = new ThreadLocal<>();
  private static final ThreadLocal<Set<String>> USER_ROLES = new ThreadLocal<>();

  /** The roles of the sign-in's realm. */
  public static final String[] ROLES = {"Admin", "Deployer", "Operator", "Monitor"};

  /** A thread's identity as capture() took it: the user, the Authorization header and the roles (any may be null). */
  public static final class Identity {
    private final String user;
    private final String authorization;
    private final Set<String> roles;

    private Identity(String user, String authorization, Set<String> roles) {
      this.user = user;
      this.authorization = authorization;
      this.roles = roles;
    }
  }

  private CurrentUser() {
  }

  /** The current thread's user name; KERNEL when none is set. */
  public static String get() {
    String user = USER.get();
    return user != null ? user : KERNEL;
  }

  /** The user name set on the current thread, or null when it works as the kernel identity. */
  public static String getOrNull() {
    return USER.get();
  }

  /**
   * Makes user the current thread's identity (null or empty: the kernel identity) and returns the
   * previous one as getOrNull() answered it, so that set(previous) restores it.
   */
  public static String set(String user) {
    String previous = USER.get();
    if (user == null || user.isEmpty()) {
      USER.remove();
    } else {
      USER.set(user);
    }
    return previous;
  }

  /** The Authorization header of the request the current thread works for, or null. */
  public static String getAuthorization() {
    return AUTHORIZATION.get();
  }

  /** Sets the Authorization header the current thread works with (null: none); returns the previous one. */
  public static String setAuthorization(String authorization) {
    String previous = AUTHORIZATION.get();
    if (authorization == null || authorization.isEmpty()) {
      AUTHORIZATION.remove();
    } else {
      AUTHORIZATION.set(authorization);
    }
    return previous;
  }

  /** Sets the current user's roles (null: none). */
  public static void setRoles(Set<String> roles) {
    USER_ROLES.set(roles);
  }

  /** True for the kernel identity, and for a user who has one of the roles. */
  public static boolean isKernelOrInRole(String... roles) {
    Set<String> own = USER_ROLES.get() != null ? USER_ROLES.get() : Collections.<String>emptySet();
    for (String role : roles) {
      if (own.contains(role)) {
        return true;
      }
    }
    return getOrNull() == null;
  }

  /** The current thread's identity: user, Authorization header and roles. */
  public static Identity capture() {
    return new Identity(USER.get(), AUTHORIZATION.get(), USER_ROLES.get());
  }

  /** Makes identity (null: the kernel identity) the current thread's; returns the previous one for restoring. */
  public static Identity restore(Identity identity) {
    Identity previous = capture();
    set(identity == null ? null : identity.user);
    setAuthorization(identity == null ? null : identity.authorization);
    setRoles(identity == null ? null : identity.roles);
    return previous;
  }
}
