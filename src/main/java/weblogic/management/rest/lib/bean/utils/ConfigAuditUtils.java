package weblogic.management.rest.lib.bean.utils;

import java.beans.MethodDescriptor;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records who changed the configuration, and how it went.
 */
public class ConfigAuditUtils {

  /**
   * Entries go to this java.util.logging logger at INFO, successes and failures alike.
   */
  private static final Logger AUDIT = Logger.getLogger("weblogic.management.rest.audit");

  /** Records the creation of the context's (new) bean; error is null on success. */
  public static void auditCreate(InvocationContext newBeanIc, Throwable error) {
    String what = "create " + describe(newBeanIc);
    record(newBeanIc, what, error);
  }

  /** Records an invocation of md on the context's bean; error is null on success. */
  public static void auditInvoke(InvocationContext ic, MethodDescriptor md, Object[] args, Throwable error) {
    String what = "invoke " + ((md != null) ? md.getName() : "?")
        + ((args != null) ? Arrays.toString(args) : "[]") + " on " + describe(ic);
    record(ic, what, error);
  }

  /** Records a change of the context's bean; error is null on success. */
  public static void auditModify(InvocationContext ic, String what, Throwable error) {
    record(ic, what + " " + describe(ic), error);
  }

  private static String describe(InvocationContext ic) {
    try {
      // For example "edit:[servers, s1]".
      return ic.tree() + ":" + PathUtils.getBeanPath(ic);
    } catch (Exception e) {
      // A bean whose path cannot be worked out is described by its toString instead.
      return String.valueOf(ic.bean());
    }
  }

  private static void record(InvocationContext ic, String what, Throwable error) {
    // Without a request the entry carries a null user.
    String user = (ic.request() != null) ? ic.request().getRemoteUser() : null;
    if (error == null) {
      AUDIT.log(Level.INFO, "{0}: {1} succeeded", new Object[] { user, what });
    } else {
      // The exception is passed to the logger so the entry keeps its stack trace.
      AUDIT.log(Level.INFO, user + ": " + what + " failed", error);
    }
  }
}
