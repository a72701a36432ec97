// Stand-in for the host application server: the one generic bean of the stand-in domain. A node holds
// its attribute values, its contained children (singletons and named collections by property), its
// parent and name, and the java.lang.reflect.Proxy that implements its bean interface(s) through
// BeanHandler. Hand-written behaviour is plugged in with BeanBehavior (per interface or per node) and
// computed properties; changes made through the beans are told to the tree's BeanTreeListeners.
package weblogic.management.internal;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public final class BeanNode {
  private final BeanType type;
  private final BeanTree tree;
  private volatile String name;
  private volatile BeanNode parent;
  private volatile String parentProperty;
  private final Map<String, Object> values = new HashMap<>();
  private final Map<String, Function<BeanNode, Object>> computed = new ConcurrentHashMap<>();
  private final Map<String, BeanNode> singletons = new LinkedHashMap<>();
  private final Map<String, LinkedHashMap<String, BeanNode>> collections = new LinkedHashMap<>();
  private final List<BeanBehavior> nodeBehaviors = new CopyOnWriteArrayList<>();
  private final Map<String, Object> attachments = new ConcurrentHashMap<>();
  private volatile ObjectName fixedObjectName;
  private final Object proxy;

  private BeanNode(BeanType type, BeanTree tree, String name, BeanNode parent, String parentProperty) {
    this.type = type;
    this.tree = tree;
    this.name = name;
    this.parent = parent;
    this.parentProperty = parentProperty;
    Class<?>[] interfaces = type.getInterfaces();
    ClassLoader loader = interfaces[0].getClassLoader();
    this.proxy = Proxy.newProxyInstance(loader, interfaces, new BeanHandler(this));
  }

  static BeanNode newNode(BeanType type, BeanTree tree, String name, BeanNode parent, String parentProperty) {
    return new BeanNode(type, tree, name, parent, parentProperty);
  }

  /** The node behind a bean proxy of the stand-in domain, or null for anything else. */
  public static BeanNode of(Object bean) {
    if (bean != null && Proxy.isProxyClass(bean.getClass())) {
      InvocationHandler h = Proxy.getInvocationHandler(bean);
      if (h instanceof BeanHandler) {
        return ((BeanHandler) h).getNode();
      }
    }
    return null;
  }

  // ---------------------------------------------------------------- identity

  public BeanType getType() {
    return type;
  }

  public BeanTree getTree() {
    return tree;
  }

  public String getName() {
    return name;
  }

  public BeanNode getParent() {
    return parent;
  }

  /** The property of the parent that contains this node (getter suffix), null for a root. */
  public String getParentProperty() {
    return parentProperty;
  }

  /** The proxy implementing the bean interface(s). */
  public Object getProxy() {
    return proxy;
  }

  public <T> T as(Class<T> beanInterface) {
    return beanInterface.cast(proxy);
  }

  public BeanNode getRoot() {
    BeanNode n = this;
    while (n.parent != null) {
      n = n.parent;
    }
    return n;
  }

  /** True when other is this node or inside its subtree. */
  public boolean contains(BeanNode other) {
    for (BeanNode n = other; n != null; n = n.parent) {
      if (n == this) {
        return true;
      }
    }
    return false;
  }

  /**
   * {@code com.bea:Name=<name>,Type=<interface without MBean>[,<ParentType>=<parent name>][,Location=<server>]};
   * the parent key is there when the parent is not the tree's root, Location in runtime trees; or the
   * name fixed with setObjectName.
   */
  public ObjectName getObjectName() {
    ObjectName fixed = fixedObjectName;
    if (fixed != null) {
      return fixed;
    }
    BeanNode p = parent;
    boolean parentKey = p != null && p.parent != null;
    return objectName(name, type, parentKey ? p.type : null, parentKey ? p.name : null, tree.getLocation());
  }

  /** {@code com.bea:Name=<name>,Type=<type>[,<parentType>=<parentName>][,Location=<location>]}. */
  static ObjectName objectName(String name, BeanType type, BeanType parentType, String parentName,
      String location) {
    StringBuilder sb = new StringBuilder("com.bea:Name=").append(quote(name)).append(",Type=")
        .append(type.getTypeName());
    if (parentType != null) {
      sb.append(',').append(parentType.getTypeName()).append('=').append(quote(parentName));
    }
    if (location != null) {
      sb.append(",Location=").append(quote(location));
    }
    try {
      return new ObjectName(sb.toString());
    } catch (MalformedObjectNameException e) {
      throw new IllegalStateException(sb.toString(), e);
    }
  }

  /** Gives the bean a fixed ObjectName instead of the one made from its type and place (service beans). */
  public BeanNode setObjectName(ObjectName objectName) {
    fixedObjectName = objectName;
    return this;
  }

  /** A value for an ObjectName key: quoted when it holds a character that needs it; "" for null. */
  public static String quote(String s) {
    if (s == null) {
      return "";
    }
    for (char c : s.toCharArray()) {
      if (",=:\"*?\\\n".indexOf(c) >= 0) {
        return ObjectName.quote(s);
      }
    }
    return s;
  }

  /**
   * The path from the tree's root: for each step the containing property (getter suffix) and, for a
   * collection, the child's name; e.g. [Servers, ms1, ServerDiagnosticConfig].
   */
  public List<String> getPath() {
    List<String> path = new ArrayList<>();
    for (BeanNode n = this; n.parent != null; n = n.parent) {
      BeanType.Property p = n.parent.type.getProperty(n.parentProperty);
      if (p != null && p.getKind() == BeanType.Kind.CHILDREN) {
        path.add(0, n.name);
      }
      path.add(0, n.parentProperty);
    }
    return path;
  }

  /** The node at a path relative to this one (as made by getPath()), or null. */
  public BeanNode resolve(List<String> path) {
    BeanNode n = this;
    for (int i = 0; i < path.size() && n != null; i++) {
      String prop = path.get(i);
      BeanType.Property p = n.type.getProperty(prop);
      if (p != null && p.getKind() == BeanType.Kind.CHILDREN) {
        if (++i >= path.size()) {
          return null;
        }
        n = n.lookupChild(prop, path.get(i));
      } else {
        n = n.getChild(prop);
      }
    }
    return n;
  }

  // ---------------------------------------------------------------- behaviour hooks

  /** Adds a behaviour to this node only (it comes before the per-interface ones). */
  public void addBehavior(BeanBehavior behavior) {
    nodeBehaviors.add(0, behavior);
  }

  List<BeanBehavior> behaviors() {
    List<BeanBehavior> typeBehaviors = BeanBehaviors.forType(type);
    if (nodeBehaviors.isEmpty()) {
      return typeBehaviors;
    }
    List<BeanBehavior> all = new ArrayList<>(nodeBehaviors);
    all.addAll(typeBehaviors);
    return all;
  }

  /**
   * Makes property a computed one: every read calls f with this node (also on deep copies, with the
   * copy). The property needs no getter in the interfaces (the JMX layer may read it by name).
   */
  public BeanNode compute(String property, Function<BeanNode, Object> f) {
    computed.put(property, f);
    return this;
  }

  /** True when property is computed (see compute). */
  public boolean isComputed(String property) {
    return computed.containsKey(property);
  }

  /** Private state of behaviours (not a property): e.g. a task's future. Shared with deep copies. */
  public Map<String, Object> attachments() {
    return attachments;
  }

  void initialize() {
    // contained singletons of configuration and descriptor beans exist as soon as their parent does
    if (!type.isRuntime()) {
      for (BeanType.Property p : type.getProperties().values()) {
        if (p.getKind() == BeanType.Kind.CHILD && !onAncestorChain(p.getBeanType())) {
          synchronized (tree.lock) {
            if (singletons.containsKey(p.getName())) {
              continue;
            }
          }
          BeanNode child = new BeanNode(BeanType.of(p.getBeanType()), tree, name, this, p.getName());
          child.initialize();
          synchronized (tree.lock) {
            singletons.put(p.getName(), child);
          }
        }
      }
    }
    List<BeanBehavior> list = behaviors();
    // the most general behaviour first, so that the specific ones can override its defaults
    for (int i = list.size() - 1; i >= 0; i--) {
      list.get(i).init(this);
    }
  }

  private boolean onAncestorChain(Class<?> beanInterface) {
    for (BeanNode n = this; n != null; n = n.parent) {
      if (n.type.is(beanInterface)) {
        return true;
      }
    }
    return false;
  }

  // ---------------------------------------------------------------- reading

  /**
   * The property as its getter answers it: computed value, stored value or default (0, false, empty
   * array, the type name for "Type"), a child's proxy, or a typed array of the children's proxies.
   */
  public Object get(String property) {
    Function<BeanNode, Object> f = computed.get(property);
    if (f != null) {
      return f.apply(this);
    }
    BeanType.Property p = type.property(property);
    switch (p.getKind()) {
      case CHILD: {
        BeanNode c = getChild(property);
        return c == null ? null : c.proxy;
      }
      case CHILDREN: {
        List<BeanNode> children = getChildren(property);
        Object array = Array.newInstance(p.getBeanType(), children.size());
        for (int i = 0; i < children.size(); i++) {
          Array.set(array, i, children.get(i).proxy);
        }
        return array;
      }
      default: {
        Object v;
        synchronized (tree.lock) {
          v = values.get(property);
        }
        if (v == null) {
          return defaultValue(p);
        }
        return v.getClass().isArray() ? cloneArray(v) : v;
      }
    }
  }

  /** The value stored for property (no default, no computation), or null. */
  public Object getStored(String property) {
    synchronized (tree.lock) {
      return values.get(property);
    }
  }

  private Object defaultValue(BeanType.Property p) {
    Class<?> t = p.getValueType();
    if (t.isPrimitive()) {
      return zero(t);
    }
    if (t.isArray()) {
      return Array.newInstance(t.getComponentType(), 0);
    }
    if (p.getName().equals("Type") && t == String.class) {
      return type.getTypeName();
    }
    return null;
  }

  static Object zero(Class<?> t) {
    if (t == boolean.class) {
      return Boolean.FALSE;
    }
    if (t == char.class) {
      return (char) 0;
    }
    if (t == long.class) {
      return 0L;
    }
    if (t == double.class) {
      return 0d;
    }
    if (t == float.class) {
      return 0f;
    }
    if (t == short.class) {
      return (short) 0;
    }
    if (t == byte.class) {
      return (byte) 0;
    }
    return 0;
  }

  private static Object cloneArray(Object array) {
    int n = Array.getLength(array);
    Object copy = Array.newInstance(array.getClass().getComponentType(), n);
    System.arraycopy(array, 0, copy, 0, n);
    return copy;
  }

  /** The contained singleton child, or null. */
  public BeanNode getChild(String property) {
    synchronized (tree.lock) {
      return singletons.get(property);
    }
  }

  /** The children of a contained collection, in creation order. */
  public List<BeanNode> getChildren(String property) {
    synchronized (tree.lock) {
      Map<String, BeanNode> map = collections.get(property);
      return map == null ? Collections.<BeanNode>emptyList() : new ArrayList<>(map.values());
    }
  }

  public BeanNode lookupChild(String property, String childName) {
    synchronized (tree.lock) {
      Map<String, BeanNode> map = collections.get(property);
      return map == null || childName == null ? null : map.get(childName);
    }
  }

  /** Calls action on this node and every contained node below it. */
  public void forEachNode(Consumer<BeanNode> action) {
    action.accept(this);
    List<BeanNode> children = new ArrayList<>();
    synchronized (tree.lock) {
      children.addAll(singletons.values());
      for (Map<String, BeanNode> map : collections.values()) {
        children.addAll(map.values());
      }
    }
    for (BeanNode c : children) {
      c.forEachNode(action);
    }
  }

  // ---------------------------------------------------------------- changes made through the beans

  /** Sets an attribute as its setter does (listeners are told; a listener may veto). */
  public void set(String property, Object value) {
    BeanType.Property p = type.property(property);
    if (p.isContained()) {
      throw new IllegalArgumentException(type.getTypeName() + "." + property + " is a contained child, not writable");
    }
    Object v = localize(value);
    Object old = getStored(property);
    BeanChange change = new BeanChange(BeanChange.Kind.SET, this, property, null, null, old, v);
    tree.fireBefore(change);
    synchronized (tree.lock) {
      values.put(property, v != null && v.getClass().isArray() ? cloneArray(v) : v);
    }
    tree.fireAfter(change);
  }

  /** A bean of another tree becomes the bean at the same path in this tree, when there is one. */
  private Object localize(Object value) {
    if (value == null) {
      return null;
    }
    if (value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
      Object copy = cloneArray(value);
      for (int i = 0; i < Array.getLength(copy); i++) {
        Array.set(copy, i, localize(Array.get(copy, i)));
      }
      return copy;
    }
    BeanNode n = of(value);
    if (n != null && n.tree != tree) {
      BeanNode same = tree.resolve(n.getPath());
      if (same != null && same.type.getInterface() == n.type.getInterface()) {
        return same.proxy;
      }
    }
    return value;
  }

  /**
   * Creates a child in a contained collection as createX does: listeners are told (and may veto),
   * the child's init behaviours run, then its created behaviours with the creator's arguments.
   *
   * @param creatorArgs all the creator's arguments (the name first), or null
   * @param interfaces  the child's interfaces; none means the collection's element type
   */
  public BeanNode createChild(String property, String childName, Object[] creatorArgs, Class<?>... interfaces) {
    BeanType.Property p = collectionProperty(property);
    if (childName == null || childName.trim().isEmpty()) {
      throw new IllegalArgumentException("A " + p.getBeanType().getSimpleName() + " needs a name");
    }
    if (lookupChild(property, childName) != null) {
      throw new IllegalArgumentException(
          p.getBeanType().getSimpleName() + " " + childName + " already exists in " + getObjectName());
    }
    tree.fireBefore(new BeanChange(BeanChange.Kind.CREATE, this, property, childName, null, null, null));
    BeanNode child = make(p, childName, interfaces);
    if (creatorArgs != null) {
      for (BeanBehavior b : child.behaviors()) {
        b.created(child, creatorArgs);
      }
    }
    attach(property, child);
    tree.fireAfter(new BeanChange(BeanChange.Kind.CREATE, this, property, childName, child, null, null));
    return child;
  }

  /** createChild without creator arguments. */
  public BeanNode createChild(String property, String childName) {
    return createChild(property, childName, new Object[] {childName});
  }

  /** Removes a child of a contained collection as destroyX does, and every reference to it in the tree. */
  public void destroyChild(BeanNode child) {
    String property = child.parentProperty;
    if (child.parent != this || lookupChild(property, child.name) != child) {
      throw new IllegalArgumentException(child.getObjectName() + " is not a child of " + getObjectName());
    }
    BeanChange change = new BeanChange(BeanChange.Kind.DESTROY, this, property, child.name, child, null, null);
    tree.fireBefore(change);
    remove(child);
    tree.fireAfter(change);
  }

  void rename(String newName) {
    if (newName == null || newName.equals(name)) {
      return;
    }
    BeanNode p = parent;
    if (p != null && p.lookupChild(parentProperty, name) == this) {
      if (p.lookupChild(parentProperty, newName) != null) {
        throw new IllegalArgumentException(newName + " already exists in " + p.getObjectName());
      }
    }
    Object old = name;
    BeanChange change = new BeanChange(BeanChange.Kind.SET, this, "Name", null, null, old, newName);
    tree.fireBefore(change);
    synchronized (tree.lock) {
      if (p != null) {
        LinkedHashMap<String, BeanNode> map = p.collections.get(parentProperty);
        if (map != null && map.get(name) == this) {
          LinkedHashMap<String, BeanNode> renamed = new LinkedHashMap<>();
          for (Map.Entry<String, BeanNode> e : map.entrySet()) {
            renamed.put(e.getValue() == this ? newName : e.getKey(), e.getValue());
          }
          p.collections.put(parentProperty, renamed);
        }
      }
      name = newName;
    }
    tree.fireAfter(change);
  }

  // ---------------------------------------------------------------- quiet changes (seeds, behaviours)

  /** Stores an attribute value without telling listeners; returns this node. */
  public BeanNode put(String property, Object value) {
    synchronized (tree.lock) {
      if (value == null) {
        values.remove(property);
      } else {
        values.put(property, value.getClass().isArray() ? cloneArray(value) : value);
      }
    }
    return this;
  }

  /** Makes (or replaces) the contained singleton child without telling listeners; its init behaviours run. */
  public BeanNode putChild(String property, String childName, Class<?>... interfaces) {
    BeanType.Property p = type.property(property);
    if (p.getKind() != BeanType.Kind.CHILD) {
      throw new IllegalArgumentException(type.getTypeName() + "." + property + " is not a contained child");
    }
    BeanNode child = make(p, childName == null ? name : childName, interfaces);
    synchronized (tree.lock) {
      singletons.put(property, child);
    }
    return child;
  }

  /** Adds a child to a contained collection without telling listeners; its init behaviours run. */
  public BeanNode addChild(String property, String childName, Class<?>... interfaces) {
    BeanType.Property p = collectionProperty(property);
    if (lookupChild(property, childName) != null) {
      throw new IllegalArgumentException(childName + " already exists in " + getObjectName() + "." + property);
    }
    BeanNode child = make(p, childName, interfaces);
    attach(property, child);
    return child;
  }

  /** Removes a contained child (singleton or collection member) without telling listeners. */
  public void remove(BeanNode child) {
    synchronized (tree.lock) {
      if (singletons.get(child.parentProperty) == child) {
        singletons.remove(child.parentProperty);
      } else {
        Map<String, BeanNode> map = collections.get(child.parentProperty);
        if (map == null || map.get(child.name) != child) {
          return;
        }
        map.remove(child.name);
      }
    }
    getRoot().clearReferencesTo(child);
  }

  /** Removes the contained singleton child of property, if any, without telling listeners. */
  public void removeChild(String property) {
    BeanNode child = getChild(property);
    if (child != null) {
      remove(child);
    }
  }

  private BeanType.Property collectionProperty(String property) {
    BeanType.Property p = type.property(property);
    if (p.getKind() != BeanType.Kind.CHILDREN) {
      throw new IllegalArgumentException(type.getTypeName() + "." + property + " is not a contained collection");
    }
    return p;
  }

  private BeanNode make(BeanType.Property p, String childName, Class<?>[] interfaces) {
    Class<?>[] ifaces = interfaces == null || interfaces.length == 0 ? new Class<?>[] {p.getBeanType()} : interfaces;
    BeanNode child = new BeanNode(BeanType.of(ifaces), tree, childName, this, p.getName());
    child.initialize();
    return child;
  }

  private void attach(String property, BeanNode child) {
    synchronized (tree.lock) {
      LinkedHashMap<String, BeanNode> map = collections.get(property);
      if (map == null) {
        map = new LinkedHashMap<>();
        collections.put(property, map);
      }
      if (map.containsKey(child.name)) {
        throw new IllegalArgumentException(child.name + " already exists in " + getObjectName() + "." + property);
      }
      map.put(child.name, child);
    }
  }

  private void clearReferencesTo(BeanNode gone) {
    forEachNode(n -> {
      synchronized (tree.lock) {
        n.values.replaceAll((property, v) -> withoutReferencesInto(v, gone));
        n.values.values().removeIf(v -> v == null);
      }
    });
  }

  /**
   * A value without its references to beans inside gone's subtree: null for such a bean, a shorter array
   * for an array holding some; the value itself when it holds none.
   */
  public static Object withoutReferencesInto(Object value, BeanNode gone) {
    if (value == null) {
      return null;
    }
    if (value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive()) {
      int len = Array.getLength(value);
      List<Object> kept = new ArrayList<>();
      for (int i = 0; i < len; i++) {
        Object o = Array.get(value, i);
        BeanNode on = of(o);
        if (on == null || !gone.contains(on)) {
          kept.add(o);
        }
      }
      if (kept.size() == len) {
        return value;
      }
      Object array = Array.newInstance(value.getClass().getComponentType(), kept.size());
      for (int i = 0; i < kept.size(); i++) {
        Array.set(array, i, kept.get(i));
      }
      return array;
    }
    BeanNode on = of(value);
    return on != null && gone.contains(on) ? null : value;
  }

  // ---------------------------------------------------------------- deep copy

  /**
   * A deep copy of this subtree as a root of another tree: values, children, computed properties,
   * node behaviours and attachments are copied; references to beans inside the subtree point to their
   * copies, other references are kept. No init behaviour runs.
   */
  public BeanNode copyInto(BeanTree into) {
    Map<BeanNode, BeanNode> map = new IdentityHashMap<>();
    BeanNode copy = copy(into, null, null, map);
    for (BeanNode c : map.values()) {
      synchronized (into.lock) {
        for (Map.Entry<String, Object> e : c.values.entrySet()) {
          e.setValue(remap(e.getValue(), map));
        }
      }
    }
    return copy;
  }

  private BeanNode copy(BeanTree into, BeanNode newParent, String property, Map<BeanNode, BeanNode> map) {
    BeanNode c = new BeanNode(type, into, name, newParent, property);
    map.put(this, c);
    List<Map.Entry<String, BeanNode>> singles;
    Map<String, List<BeanNode>> colls = new LinkedHashMap<>();
    synchronized (tree.lock) {
      for (Map.Entry<String, Object> e : values.entrySet()) {
        Object v = e.getValue();
        c.values.put(e.getKey(), v != null && v.getClass().isArray() ? cloneArray(v) : v);
      }
      singles = new ArrayList<>(singletons.entrySet());
      for (Map.Entry<String, LinkedHashMap<String, BeanNode>> e : collections.entrySet()) {
        colls.put(e.getKey(), new ArrayList<>(e.getValue().values()));
      }
    }
    c.computed.putAll(computed);
    c.nodeBehaviors.addAll(nodeBehaviors);
    c.attachments.putAll(attachments);
    c.fixedObjectName = fixedObjectName;
    for (Map.Entry<String, BeanNode> e : singles) {
      c.singletons.put(e.getKey(), e.getValue().copy(into, c, e.getKey(), map));
    }
    for (Map.Entry<String, List<BeanNode>> e : colls.entrySet()) {
      LinkedHashMap<String, BeanNode> m = new LinkedHashMap<>();
      for (BeanNode child : e.getValue()) {
        m.put(child.name, child.copy(into, c, e.getKey(), map));
      }
      c.collections.put(e.getKey(), m);
    }
    return c;
  }

  private static Object remap(Object v, Map<BeanNode, BeanNode> map) {
    if (v == null) {
      return null;
    }
    if (v.getClass().isArray() && !v.getClass().getComponentType().isPrimitive()) {
      for (int i = 0; i < Array.getLength(v); i++) {
        Array.set(v, i, remap(Array.get(v, i), map));
      }
      return v;
    }
    BeanNode n = of(v);
    if (n != null && map.containsKey(n)) {
      return map.get(n).proxy;
    }
    return v;
  }

  @Override
  public String toString() {
    return getObjectName().toString();
  }
}
