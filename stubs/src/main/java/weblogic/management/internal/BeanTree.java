// Stand-in for the host application server: one tree of beans of the stand-in domain (the activated
// configuration, the pending configuration, this server's runtime tree, the domain runtime tree),
// with the listeners told about every change made through its beans.
package weblogic.management.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BeanTree {
  private final String name;
  private final String location;
  private final List<BeanTreeListener> listeners = new CopyOnWriteArrayList<>();
  final Object lock = new Object();
  private volatile BeanNode root;

  /**
   * @param name     what the tree is, e.g. "domainConfig", "edit", "serverRuntime", "domainRuntime"
   * @param location the server hosting the tree's runtime beans (the Location key of their ObjectNames),
   *                 null for configuration trees
   */
  public BeanTree(String name, String location) {
    this.name = name;
    this.location = location;
  }

  public String getName() {
    return name;
  }

  public String getLocation() {
    return location;
  }

  public BeanNode getRoot() {
    return root;
  }

  /** Makes the root bean of this (empty) tree; its init behaviours run. */
  public BeanNode createRoot(String name, Class<?>... interfaces) {
    BeanNode node = BeanNode.newNode(BeanType.of(interfaces), this, name, null, null);
    root = node;
    node.initialize();
    return node;
  }

  /** A new tree holding a deep copy of this tree's beans (references inside the tree point into the copy). */
  public BeanTree copy(String name) {
    BeanTree copy = new BeanTree(name, location);
    BeanNode r = root;
    if (r != null) {
      copy.root = r.copyInto(copy);
    }
    return copy;
  }

  /**
   * Replaces this tree's beans by a deep copy of the other tree's beans (listeners are kept and not
   * told). Proxies of the old beans keep working but are no longer part of this tree.
   */
  public void copyFrom(BeanTree other) {
    BeanNode r = other.getRoot();
    root = r == null ? null : r.copyInto(this);
  }

  /** The bean at a path as given by BeanNode.getPath(), or null. */
  public BeanNode resolve(List<String> path) {
    BeanNode r = root;
    return r == null ? null : r.resolve(path);
  }

  public void addListener(BeanTreeListener listener) {
    listeners.add(listener);
  }

  void fireBefore(BeanChange change) {
    for (BeanTreeListener l : listeners) {
      l.beforeChange(change);
    }
  }

  void fireAfter(BeanChange change) {
    for (BeanTreeListener l : listeners) {
      l.afterChange(change);
    }
  }

  @Override
  public String toString() {
    return "BeanTree[" + name + (location != null ? "@" + location : "") + "]";
  }
}
