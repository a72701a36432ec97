package weblogic.management.rest.lib.bean.utils;

import weblogic.invocation.ComponentInvocationContext;
import weblogic.invocation.ComponentInvocationContextManager;
import weblogic.management.rest.lib.utils.ServerUtils;

/**
 * Multitenancy: which partition, if any, the current request is served for.
 */
public class PartitionUtils {

  /** The name the global domain has as a partition. */
  private static final String GLOBAL_PARTITION_NAME = "DOMAIN";

  /** True when this application serves a partition rather than the global domain. */
  public static boolean isPartitioned() {
    return getPartitionName() != null;
  }

  /** The current partition's name, or null for the global domain. */
  public static String getPartitionName() {
    ComponentInvocationContext context = ComponentInvocationContextManager
        .getInstance(ServerUtils.getKernelIdentity()).getCurrentComponentInvocationContext();
    String name = context.getPartitionName();
    // A partition named "DOMAIN" counts as the global domain, so callers get null for both it and
    // no partition.
    return name == null || GLOBAL_PARTITION_NAME.equals(name) ? null : name;
  }

  /** The partition bean of the current partition in the context's tree, or null. */
  public static Object getRootPartitionBean(InvocationContext ic) throws Exception {
    String name = getPartitionName();
    if (name == null) {
      return null;
    }
    // No tree, domain runtime and server runtime all become the domain config tree, so the
    // partition bean is read from a config tree. Edit and server config are kept.
    String tree = (ic.tree() != null) ? ic.tree() : TreeUtils.DOMAIN_CONFIG;
    if (TreeUtils.DOMAIN_RUNTIME.equals(tree) || TreeUtils.SERVER_RUNTIME.equals(tree)) {
      tree = TreeUtils.DOMAIN_CONFIG;
    }
    return PathUtils.findBean(ic, tree, new String[] { "partitions", name });
  }

  /** The name of the context's bean as a partition; null when there is no bean. */
  public static String getRootPartitionName(InvocationContext ic) throws Exception {
    // This names ic.bean() itself, not the bean getRootPartitionBean finds.
    return (ic.bean() != null) ? BeanUtils.getBeanName(ic.bean()) : null;
  }
}
