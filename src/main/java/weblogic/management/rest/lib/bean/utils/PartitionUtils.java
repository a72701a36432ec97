package weblogic.management.rest.lib.bean.utils;

import java.security.AccessController;

import weblogic.invocation.ComponentInvocationContext;
import weblogic.invocation.ComponentInvocationContextManager;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;

/**
 * Multitenancy: which partition, if any, the current request is served for.
 */
public class PartitionUtils {

  /** The name the global domain has as a partition. */
  private static final String GLOBAL_PARTITION_NAME = "DOMAIN";

  private static final AuthenticatedSubject kernelId =
      (AuthenticatedSubject) AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction());

  /** True when this application serves a partition rather than the global domain. */
  public static boolean isPartitioned() {
    return getPartitionName() != null;
  }

  /** The current partition's name, or null for the global domain. */
  public static String getPartitionName() {
    ComponentInvocationContext context =
        ComponentInvocationContextManager.getInstance(kernelId).getCurrentComponentInvocationContext();
    String name = context.getPartitionName();
    return name == null || GLOBAL_PARTITION_NAME.equals(name) ? null : name;
  }
}
