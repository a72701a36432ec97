package weblogic.management.rest.lib.bean.utils;

import java.util.List;

/**
 * Remembers where the bean of a context is (its tree and path) so that the bean can be found
 * again after the tree changed, e.g. after a deployment replaced it.
 */
public class RefreshableInvocationContext {

  private final InvocationContext ic;
  private final String tree;
  private final List<String> path;

  public RefreshableInvocationContext(InvocationContext ic) throws Exception {
    this.ic = ic;
    this.tree = PathUtils.getTree(ic);
    // The path stays null when the context has no bean; refresh then hands back the same context
    // unchanged.
    this.path = (ic.bean() != null) ? PathUtils.getBeanPath(ic) : null;
  }

  /** A context for the bean now found at the remembered place (null when it is gone). */
  public InvocationContext refresh() throws Exception {
    if (path == null) {
      return ic;
    }
    Object bean = PathUtils.findBean(ic, tree, path.toArray(new String[path.size()]));
    // When the bean is gone, the new context carries a null bean and a null path rather than the
    // stale path.
    return ic.withTree(tree).withBean(bean, (bean != null) ? path : null);
  }
}
