// Stand-in for the host application server: the identity the current thread works as. A servlet filter
// (weblogic.servlet.internal.SubjectFilter) sets the request's authenticated user for the request's
// duration; work handed to other threads takes the caller's identity along with wrap(...). A thread
// without a user (internal work, unauthenticated calls) counts as the server's own (kernel) identity.
package weblogic.security.internal;

import java.util.concurrent.Callable;

public final class CurrentUser {
  /** The name the server's own (kernel) identity goes by. */
  public static final String KERNEL = "<kernel>";

  private static final ThreadLocal<String> USER = new ThreadLocal<>();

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

  /** True when the current thread works as the kernel identity. */
  public static boolean isKernel() {
    return USER.get() == null;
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

  /** The current thread goes back to the kernel identity. */
  public static void clear() {
    USER.remove();
  }

  /** Runs work as user (null: the kernel identity), then restores the thread's identity. */
  public static <T> T runAs(String user, Callable<T> work) throws Exception {
    String previous = set(user);
    try {
      return work.call();
    } finally {
      set(previous);
    }
  }

  /** Runs work as user (null: the kernel identity), then restores the thread's identity. */
  public static void runAs(String user, Runnable work) {
    String previous = set(user);
    try {
      work.run();
    } finally {
      set(previous);
    }
  }

  /** Work that, on whatever thread runs it, runs as the identity of the thread calling wrap now. */
  public static Runnable wrap(Runnable work) {
    final String user = USER.get();
    return () -> runAs(user, work);
  }

  /** Work that, on whatever thread runs it, runs as the identity of the thread calling wrap now. */
  public static <T> Callable<T> wrap(Callable<T> work) {
    final String user = USER.get();
    return () -> runAs(user, work);
  }
}
