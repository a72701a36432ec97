// Stand-in for the host application server: one activation of pending configuration changes, as told to
// ActivationListeners: who activated, the configuration before and after, and what differs between
// them (beans added, removed, and beans whose attributes or references changed), matched by their path
// in the tree (BeanNode.getPath()).
package weblogic.management.internal.domain;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanType;

public final class Activation {
  private final String user;
  private final long version;
  private final BeanNode oldDomain;
  private final BeanNode newDomain;
  private volatile Diff diff;

  Activation(String user, long version, BeanNode oldDomain, BeanNode newDomain) {
    this.user = user;
    this.version = version;
    this.oldDomain = oldDomain;
    this.newDomain = newDomain;
  }

  /** The user activating. */
  public String getUser() {
    return user;
  }

  /** The number of this activation (1 for the first one of this process). */
  public long getVersion() {
    return version;
  }

  /** The root of the configuration before the activation. */
  public BeanNode getOldDomain() {
    return oldDomain;
  }

  /** The root of the configuration being activated. */
  public BeanNode getNewDomain() {
    return newDomain;
  }

  public DomainMBean getNewDomainBean() {
    return newDomain.as(DomainMBean.class);
  }

  /** Beans of the new configuration that the old one does not have (a new subtree's beans included). */
  public List<BeanNode> getAdded() {
    return diff().added;
  }

  /** Beans of the old configuration that the new one does not have (a removed subtree's beans included). */
  public List<BeanNode> getRemoved() {
    return diff().removed;
  }

  /** Beans of the new configuration whose attribute values or references differ from the old ones. */
  public List<BeanNode> getChanged() {
    return new ArrayList<>(diff().changed.keySet());
  }

  /** getAdded() restricted to beans implementing beanInterface. */
  public List<BeanNode> getAdded(Class<?> beanInterface) {
    return filter(getAdded(), beanInterface);
  }

  /** getRemoved() restricted to beans implementing beanInterface. */
  public List<BeanNode> getRemoved(Class<?> beanInterface) {
    return filter(getRemoved(), beanInterface);
  }

  /** getChanged() restricted to beans implementing beanInterface. */
  public List<BeanNode> getChanged(Class<?> beanInterface) {
    return filter(getChanged(), beanInterface);
  }

  /** The changed properties (getter suffixes, e.g. "Targets") of a bean of the new configuration. */
  public Set<String> getChangedProperties(BeanNode newBean) {
    Set<String> props = diff().changed.get(newBean);
    return props == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(props);
  }

  /** True when nothing differs. */
  public boolean isEmpty() {
    Diff d = diff();
    return d.added.isEmpty() && d.removed.isEmpty() && d.changed.isEmpty();
  }

  /** The bean of the old configuration at the same place as a bean of the new one, or null. */
  public BeanNode getOld(BeanNode newBean) {
    return oldDomain.resolve(newBean.getPath());
  }

  private static List<BeanNode> filter(List<BeanNode> nodes, Class<?> beanInterface) {
    List<BeanNode> result = new ArrayList<>();
    for (BeanNode n : nodes) {
      if (n.getType().is(beanInterface)) {
        result.add(n);
      }
    }
    return result;
  }

  private Diff diff() {
    Diff d = diff;
    if (d == null) {
      d = new Diff(oldDomain, newDomain);
      diff = d;
    }
    return d;
  }

  @Override
  public String toString() {
    Diff d = diff();
    return "Activation[" + version + " by " + user + ": " + d.added.size() + " added, " + d.removed.size()
        + " removed, " + d.changed.size() + " changed]";
  }

  private static final class Diff {
    final List<BeanNode> added = new ArrayList<>();
    final List<BeanNode> removed = new ArrayList<>();
    final Map<BeanNode, Set<String>> changed = new LinkedHashMap<>();

    Diff(BeanNode oldRoot, BeanNode newRoot) {
      Map<List<String>, BeanNode> before = index(oldRoot);
      Map<List<String>, BeanNode> after = index(newRoot);
      for (Map.Entry<List<String>, BeanNode> e : after.entrySet()) {
        BeanNode old = before.get(e.getKey());
        if (old == null) {
          added.add(e.getValue());
        } else {
          Set<String> props = changedProperties(old, e.getValue());
          if (!props.isEmpty()) {
            changed.put(e.getValue(), props);
          }
        }
      }
      for (Map.Entry<List<String>, BeanNode> e : before.entrySet()) {
        if (!after.containsKey(e.getKey())) {
          removed.add(e.getValue());
        }
      }
    }

    private static Map<List<String>, BeanNode> index(BeanNode root) {
      Map<List<String>, BeanNode> map = new LinkedHashMap<>();
      if (root != null) {
        root.forEachNode(n -> map.put(n.getPath(), n));
      }
      return map;
    }

    private static Set<String> changedProperties(BeanNode old, BeanNode now) {
      Set<String> props = new LinkedHashSet<>();
      if (old.getType() != now.getType()) {
        props.add("Type");
      }
      Set<String> names = new LinkedHashSet<>(now.getType().getProperties().keySet());
      names.addAll(old.getType().getProperties().keySet());
      for (String name : names) {
        BeanType.Property p = now.getType().getProperty(name);
        if (p == null) {
          p = old.getType().getProperty(name);
        }
        if (p.isContained() || name.equals("Name")) {
          continue;
        }
        if (!Objects.deepEquals(comparable(old.getStored(name)), comparable(now.getStored(name)))) {
          props.add(name);
        }
      }
      return props;
    }

    /** A value with beans replaced by their paths (bean identities differ between the two trees). */
    private static Object comparable(Object v) {
      if (v == null) {
        return null;
      }
      if (v.getClass().isArray() && !v.getClass().getComponentType().isPrimitive()) {
        int n = Array.getLength(v);
        Object[] copy = new Object[n];
        for (int i = 0; i < n; i++) {
          copy[i] = comparable(Array.get(v, i));
        }
        return copy;
      }
      BeanNode node = BeanNode.of(v);
      if (node != null) {
        List<Object> ref = new ArrayList<>();
        ref.add("bean:");
        ref.addAll(node.getPath());
        return ref;
      }
      return v;
    }
  }
}
