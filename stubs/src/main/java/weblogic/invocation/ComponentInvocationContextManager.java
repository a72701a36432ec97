// Stand-in for the host application server: ComponentInvocationContextManager. The stand-in
// domain has no partitions, so every invocation runs in the global partition.
package weblogic.invocation;

import weblogic.security.acl.internal.AuthenticatedSubject;

public class ComponentInvocationContextManager {
  private static final ComponentInvocationContextManager INSTANCE = new ComponentInvocationContextManager();

  private static final ComponentInvocationContext GLOBAL = new ComponentInvocationContext() {
    @Override
    public String getPartitionId() {
      return "0";
    }

    @Override
    public String getPartitionName() {
      return "DOMAIN";
    }
  };

  /**
   * Fixed to the global partition here; the server returns the calling thread's current invocation
   * context.
   */
  public ComponentInvocationContext getCurrentComponentInvocationContext() {
    return GLOBAL;
  }

  public static ComponentInvocationContextManager getInstance(AuthenticatedSubject subject) {
    return INSTANCE;
  }
}
