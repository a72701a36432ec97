// Stand-in for the host application server: one of the three in-process MBean servers (runtime, domain
// runtime, edit). It wraps a private javax.management MBeanServer (MBeanServerFactory.newMBeanServer())
// holding the service beans, and serves the beans of the stand-in domain's trees without registering
// them: an ObjectName com.bea:Name=..,Type=..[,<ParentType>=..][,Location=..] is resolved to its bean
// node on every call (a validated cache makes that cheap), so beans created, destroyed or replaced by an
// activation need no bookkeeping. queryNames/isRegistered see both kinds. On the domain runtime server,
// java.lang:type=OperatingSystem,Location=<server> exists for every running server (OperatingSystemMBean:
// this JVM's platform bean, with another server's process figures from that server); and the runtime beans of
// another running server that the domain runtime handed out (management.internal.RemoteBeanHandler,
// answered by that server's process) are found by their ObjectNames while the server is up (they are
// not listed by queryNames).
package weblogic.management.internal.jmx;

import java.io.ObjectInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;
import javax.management.loading.ClassLoaderRepository;

import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanTree;
import weblogic.management.internal.BeanType;
import weblogic.management.internal.RemoteBeanHandler;
import weblogic.management.internal.domain.StandInDomain;
import weblogic.management.jmx.MBeanServerInvocationHandler;
import weblogic.management.runtime.ServerRuntimeMBean;

public final class StandInMBeanServer implements MBeanServer {
  /** Which beans a server holds. */
  public enum Kind {
    /** This server's runtime beans and the activated configuration. */
    RUNTIME("weblogic.management.mbeanservers.runtime"),
    /** The domain runtime beans, every running server's runtime beans and the activated configuration. */
    DOMAIN_RUNTIME("weblogic.management.mbeanservers.domainruntime"),
    /** The pending configuration. */
    EDIT("weblogic.management.mbeanservers.edit");

    private final String jndiName;

    Kind(String jndiName) {
      this.jndiName = jndiName;
    }

    /** The name clients look the server up by (the end of the JMX service URL's path). */
    public String getJndiName() {
      return jndiName;
    }
  }

  private static final String BEAN_DOMAIN = "com.bea";
  private static final int MAX_CACHED_NAMES = 20000;

  private final Kind kind;
  private final MBeanServer inner = MBeanServerFactory.newMBeanServer();
  private final Map<Object, ObjectName> registeredObjects = Collections.synchronizedMap(new IdentityHashMap<>());
  private final Map<ObjectName, Object> registeredNames = new ConcurrentHashMap<>();
  private final Map<ObjectName, BeanNode> resolved = new ConcurrentHashMap<>();

  StandInMBeanServer(Kind kind) {
    this.kind = kind;
  }

  public Kind getKind() {
    return kind;
  }

  /**
   * Registers a service object (e.g. the RuntimeService) under name, exposed through its interface;
   * returning it from a bean call gives its name.
   */
  public void register(Object service, Class<?> serviceInterface, String name) {
    try {
      ObjectName on = new ObjectName(name);
      BeanNode node = BeanNode.of(service);
      BeanType type = node != null ? node.getType() : BeanType.of(serviceInterface);
      inner.registerMBean(new BeanMBean(service, type, node, this), on);
      registeredObjects.put(service, on);
      registeredNames.put(on, service);
    } catch (OperationsException | MBeanRegistrationException e) {
      throw new IllegalStateException("Cannot register " + name + " in the " + kind + " MBean server", e);
    }
  }

  // ---------------------------------------------------------------- the trees served

  private static StandInDomain domain() {
    return StandInDomain.get();
  }

  /** The configuration tree (activated, or pending for the edit server). */
  private BeanTree configTree() {
    return kind == Kind.EDIT ? domain().getEditTree() : domain().getConfigTree();
  }

  /** The runtime trees: this server's (runtime) or the domain runtime tree and the running servers' ones. */
  private List<BeanTree> runtimeTrees() {
    List<BeanTree> trees = new ArrayList<>();
    StandInDomain d = domain();
    if (kind == Kind.RUNTIME) {
      trees.add(d.getServerRuntimeTree());
    } else if (kind == Kind.DOMAIN_RUNTIME) {
      if (d.getDomainRuntime() != null) {
        trees.add(d.getDomainRuntimeTree());
      }
      for (ServerRuntimeMBean server : d.getRunningServerRuntimes()) {
        BeanNode n = BeanNode.of(server);
        if (n != null && !trees.contains(n.getTree())) {
          trees.add(n.getTree());
        }
      }
    }
    return trees;
  }

  /** Every tree served. */
  List<BeanTree> trees() {
    List<BeanTree> trees = new ArrayList<>();
    trees.add(configTree());
    trees.addAll(runtimeTrees());
    return trees;
  }

  private static Set<String> runningServerNames() {
    Set<String> names = new LinkedHashSet<>();
    for (ServerRuntimeMBean s : domain().getRunningServerRuntimes()) {
      names.add(s.getName());
    }
    return names;
  }

  /**
   * True for a bean of the activated configuration in the runtime and domain runtime servers: it is read
   * only there (changes go through the edit server and an activation).
   */
  boolean isReadOnly(BeanNode n) {
    return kind != Kind.EDIT && n != null && n.getTree() == domain().getConfigTree();
  }

  // ---------------------------------------------------------------- ObjectName <-> bean

  /** The bean node an ObjectName names in this server, or null. */
  BeanNode resolve(ObjectName on) {
    if (on == null || on.isPattern() || !BEAN_DOMAIN.equals(on.getDomain())) {
      return null;
    }
    String type = on.getKeyProperty("Type");
    if (type == null || on.getKeyProperty("Name") == null) {
      return null;
    }
    String location = on.getKeyProperty("Location");
    List<BeanTree> candidates = new ArrayList<>();
    if (location == null) {
      candidates.add(configTree());
    } else {
      for (BeanTree t : runtimeTrees()) {
        if (location.equals(BeanNode.quote(t.getLocation()))) {
          candidates.add(t);
        }
      }
    }
    BeanNode cached = resolved.get(on);
    if (cached != null) {
      if (candidates.contains(cached.getTree()) && isAttached(cached) && on.equals(cached.getObjectName())) {
        return cached;
      }
      resolved.remove(on);
    }
    for (int pass = 0; pass < 2; pass++) {
      // first by the Type key, then (beans with a fixed name, e.g. service beans) by the whole name
      String byType = pass == 0 ? type : null;
      for (BeanTree t : candidates) {
        BeanNode root = t.getRoot();
        BeanNode found = root == null ? null : find(root, on, byType);
        if (found != null) {
          if (resolved.size() > MAX_CACHED_NAMES) {
            resolved.clear();
          }
          resolved.put(on, found);
          return found;
        }
      }
    }
    if (location == null && kind == Kind.RUNTIME) {
      // a runtime bean of this server named without its Location key (as diagnostic archives record it)
      try {
        return resolve(new ObjectName(on.getCanonicalName() + ",Location="
            + BeanNode.quote(domain().getServerName())));
      } catch (MalformedObjectNameException e) {
        return null;
      }
    }
    return null;
  }

  /** The node named on below n (type: the Type key to match first, or null to compare every name). */
  private static BeanNode find(BeanNode n, ObjectName on, String type) {
    if ((type == null || n.getType().getTypeName().equals(type)) && on.equals(n.getObjectName())) {
      return n;
    }
    for (BeanType.Property p : n.getType().getProperties().values()) {
      if (p.getKind() == BeanType.Kind.CHILD) {
        BeanNode c = n.getChild(p.getName());
        if (c != null) {
          BeanNode f = find(c, on, type);
          if (f != null) {
            return f;
          }
        }
      } else if (p.getKind() == BeanType.Kind.CHILDREN) {
        for (BeanNode c : n.getChildren(p.getName())) {
          BeanNode f = find(c, on, type);
          if (f != null) {
            return f;
          }
        }
      }
    }
    return null;
  }

  /** True while the node is still part of its tree (not destroyed, not left behind by a replaced root). */
  private static boolean isAttached(BeanNode n) {
    for (BeanNode c = n;; c = c.getParent()) {
      BeanNode p = c.getParent();
      if (p == null) {
        return c == c.getTree().getRoot();
      }
      String property = c.getParentProperty();
      if (p.getChild(property) != c && p.lookupChild(property, c.getName()) != c) {
        return false;
      }
    }
  }

  /** The running server whose java.lang:type=OperatingSystem on names here, or null. */
  private ServerRuntimeMBean operatingSystemServer(ObjectName on) {
    if (kind != Kind.DOMAIN_RUNTIME || on == null || on.isPattern() || !"java.lang".equals(on.getDomain())
        || on.getKeyPropertyList().size() != 2 || !"OperatingSystem".equals(on.getKeyProperty("type"))) {
      return null;
    }
    String location = on.getKeyProperty("Location");
    for (ServerRuntimeMBean server : domain().getRunningServerRuntimes()) {
      if (location != null && location.equals(BeanNode.quote(server.getName()))) {
        return server;
      }
    }
    return null;
  }

  /** A remote server's runtime bean handed out under this name (domain runtime server only), or null. */
  private Object remote(ObjectName on) {
    return kind == Kind.DOMAIN_RUNTIME && on != null && !on.isPattern() && on.getKeyProperty("Location") != null
        ? RemoteBeanHandler.lookup(on) : null;
  }

  /** The MBean behind a name that is not registered in the inner server: a bean adapter or an OS bean. */
  private DynamicMBean virtual(ObjectName on) throws InstanceNotFoundException {
    BeanNode n = resolve(on);
    if (n != null) {
      return BeanMBean.of(n, this);
    }
    Object remote = remote(on);
    if (remote != null) {
      return new BeanMBean(remote, RemoteBeanHandler.typeOf(remote), null, this);
    }
    ServerRuntimeMBean server = operatingSystemServer(on);
    if (server != null) {
      return OperatingSystemMBean.of(server);
    }
    throw new InstanceNotFoundException(on + " is not in the " + kind.getJndiName() + " MBean server");
  }

  private boolean isInner(ObjectName on) {
    return on != null && !on.isPattern() && inner.isRegistered(on);
  }

  /**
   * A value as it leaves this server: beans become their ObjectNames (arrays element-wise), anything
   * else (value objects, iterators, files, ...) is handed over by reference.
   */
  Object toOpen(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof Object[] && !(value instanceof ObjectName[])) {
      Object[] array = (Object[]) value;
      Class<?> component = value.getClass().getComponentType();
      boolean beanComponent = BeanType.isBeanInterface(component);
      if (!beanComponent && (array.length == 0 || (!component.isInterface() && component != Object.class))) {
        return value;
      }
      List<BeanTree> served = trees();
      ObjectName[] names = new ObjectName[array.length];
      boolean any = false;
      for (int i = 0; i < array.length; i++) {
        if (array[i] != null) {
          names[i] = nameOf(array[i], served);
          if (names[i] == null) {
            return value;
          }
          any = true;
        }
      }
      return beanComponent || any ? names : value;
    }
    ObjectName on = nameOf(value, null);
    return on != null ? on : value;
  }

  private ObjectName nameOf(Object value, List<BeanTree> served) {
    ObjectName registered = registeredObjects.get(value);
    if (registered != null) {
      return registered;
    }
    BeanNode n = BeanNode.of(value);
    if (n != null) {
      BeanTree t = n.getTree();
      BeanNode root = t.getRoot();
      // a server's runtime beans keep their names when the server is down: calls on them then fail
      boolean serverRuntime = root != null && root.getType().is(ServerRuntimeMBean.class);
      if (serverRuntime || (served != null ? served : trees()).contains(t)) {
        return n.getObjectName();
      }
      return null;
    }
    ObjectName remote = RemoteBeanHandler.objectNameOf(value);
    if (remote != null) {
      return remote;
    }
    if (value != null && Proxy.isProxyClass(value.getClass())) {
      InvocationHandler h = Proxy.getInvocationHandler(value);
      if (h instanceof MBeanServerInvocationHandler) {
        return ((MBeanServerInvocationHandler) h).getObjectName();
      }
    }
    return null;
  }

  /**
   * A value as it enters this server for a parameter or attribute of type type: ObjectNames (and proxies
   * made by MBeanServerInvocationHandler) become the beans they name here, element-wise for arrays.
   */
  Object fromOpen(Object value, Class<?> type) {
    if (value == null || type == ObjectName.class || type == ObjectName[].class) {
      return value;
    }
    if (value instanceof ObjectName && type.isInterface()) {
      return beanOf((ObjectName) value);
    }
    if (value instanceof Object[] && type.isArray() && type.getComponentType().isInterface()) {
      Object[] array = (Object[]) value;
      Object typed = java.lang.reflect.Array.newInstance(type.getComponentType(), array.length);
      for (int i = 0; i < array.length; i++) {
        java.lang.reflect.Array.set(typed, i, fromOpen(array[i], type.getComponentType()));
      }
      return typed;
    }
    if (type.isInterface() && Proxy.isProxyClass(value.getClass())
        && Proxy.getInvocationHandler(value) instanceof MBeanServerInvocationHandler) {
      return beanOf(((MBeanServerInvocationHandler) Proxy.getInvocationHandler(value)).getObjectName());
    }
    return value;
  }

  private Object beanOf(ObjectName on) {
    Object service = registeredNames.get(on);
    if (service != null) {
      return service;
    }
    BeanNode n = resolve(on);
    if (n == null) {
      Object remote = remote(on);
      if (remote != null) {
        return remote;
      }
      throw new IllegalArgumentException("No bean " + on + " in the " + kind.getJndiName() + " MBean server");
    }
    return n.getProxy();
  }

  // ---------------------------------------------------------------- MBeanServerConnection

  @Override
  public Object getAttribute(ObjectName name, String attribute) throws MBeanException, AttributeNotFoundException,
      InstanceNotFoundException, ReflectionException {
    if (isInner(name)) {
      return inner.getAttribute(name, attribute);
    }
    return virtual(name).getAttribute(attribute);
  }

  @Override
  public AttributeList getAttributes(ObjectName name, String[] attributes) throws InstanceNotFoundException,
      ReflectionException {
    if (isInner(name)) {
      return inner.getAttributes(name, attributes);
    }
    return virtual(name).getAttributes(attributes);
  }

  @Override
  public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
      AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
    if (isInner(name)) {
      inner.setAttribute(name, attribute);
    } else {
      virtual(name).setAttribute(attribute);
    }
  }

  @Override
  public AttributeList setAttributes(ObjectName name, AttributeList attributes) throws InstanceNotFoundException,
      ReflectionException {
    if (isInner(name)) {
      return inner.setAttributes(name, attributes);
    }
    return virtual(name).setAttributes(attributes);
  }

  @Override
  public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
      throws InstanceNotFoundException, MBeanException, ReflectionException {
    if (isInner(name)) {
      return inner.invoke(name, operationName, params, signature);
    }
    return virtual(name).invoke(operationName, params, signature);
  }

  @Override
  public MBeanInfo getMBeanInfo(ObjectName name) throws InstanceNotFoundException, IntrospectionException,
      ReflectionException {
    if (isInner(name)) {
      return inner.getMBeanInfo(name);
    }
    return virtual(name).getMBeanInfo();
  }

  @Override
  public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException {
    if (isInner(name)) {
      return inner.getObjectInstance(name);
    }
    return new ObjectInstance(name, virtual(name).getMBeanInfo().getClassName());
  }

  @Override
  public boolean isRegistered(ObjectName name) {
    // A name can count as registered here and still be missing from queryNames: a running server's
    // runtime bean found through remote() is never listed there. In the JDK's own MBean server,
    // every name that isRegistered accepts also comes back from queryNames(null, null).
    return isInner(name) || resolve(name) != null || operatingSystemServer(name) != null || remote(name) != null;
  }

  @Override
  public boolean isInstanceOf(ObjectName name, String className) throws InstanceNotFoundException {
    if (isInner(name)) {
      return inner.isInstanceOf(name, className);
    }
    DynamicMBean mbean = virtual(name);
    if (className == null) {
      return false;
    }
    if (mbean instanceof BeanMBean) {
      Object target = ((BeanMBean) mbean).getTarget();
      BeanNode n = BeanNode.of(target);
      BeanType type = n != null ? n.getType() : RemoteBeanHandler.typeOf(target);
      if (type != null) {
        for (Class<?> c : type.getInterfaceHierarchy()) {
          if (c.getName().equals(className)) {
            return true;
          }
        }
        return className.equals(BeanMBean.class.getName()) || className.equals(DynamicMBean.class.getName());
      }
    }
    return className.equals(mbean.getMBeanInfo().getClassName());
  }

  /** Every name matching the pattern and the query: service beans, the trees' beans, the OS beans. */
  @Override
  public Set<ObjectName> queryNames(ObjectName name, QueryExp query) {
    Set<ObjectName> all = new LinkedHashSet<>(inner.queryNames(null, null));
    for (BeanTree t : trees()) {
      BeanNode root = t.getRoot();
      if (root != null) {
        root.forEachNode(n -> all.add(n.getObjectName()));
      }
    }
    if (kind == Kind.DOMAIN_RUNTIME) {
      for (String server : runningServerNames()) {
        try {
          all.add(new ObjectName("java.lang:type=OperatingSystem,Location=" + BeanNode.quote(server)));
        } catch (MalformedObjectNameException e) {
          // a server name no ObjectName can hold: no OS bean for it
        }
      }
    }
    Set<ObjectName> result = new LinkedHashSet<>();
    for (ObjectName on : all) {
      if (name != null && !name.apply(on)) {
        continue;
      }
      if (query != null) {
        try {
          query.setMBeanServer(this);
          if (!query.apply(on)) {
            continue;
          }
        } catch (Exception e) {
          continue;
        }
      }
      result.add(on);
    }
    return result;
  }

  @Override
  public Set<ObjectInstance> queryMBeans(ObjectName name, QueryExp query) {
    Set<ObjectInstance> result = new LinkedHashSet<>();
    for (ObjectName on : queryNames(name, query)) {
      try {
        result.add(getObjectInstance(on));
      } catch (InstanceNotFoundException e) {
        // gone meanwhile
      }
    }
    return result;
  }

  @Override
  public Integer getMBeanCount() {
    return queryNames(null, null).size();
  }

  @Override
  public String getDefaultDomain() {
    return inner.getDefaultDomain();
  }

  @Override
  public String[] getDomains() {
    Set<String> domains = new LinkedHashSet<>();
    for (ObjectName on : queryNames(null, null)) {
      domains.add(on.getDomain());
    }
    return domains.toArray(new String[0]);
  }

  // ---------------------------------------------------------------- notifications (service beans only)

  private static RuntimeOperationsException notABroadcaster(ObjectName name) {
    return new RuntimeOperationsException(new IllegalArgumentException(name + " sends no notifications"));
  }

  @Override
  public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
      Object handback) throws InstanceNotFoundException {
    if (!isInner(name)) {
      virtual(name);
      throw notABroadcaster(name);
    }
    inner.addNotificationListener(name, listener, filter, handback);
  }

  @Override
  public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
      Object handback) throws InstanceNotFoundException {
    if (!isInner(name)) {
      virtual(name);
      throw notABroadcaster(name);
    }
    inner.addNotificationListener(name, listener, filter, handback);
  }

  @Override
  public void removeNotificationListener(ObjectName name, ObjectName listener) throws InstanceNotFoundException,
      ListenerNotFoundException {
    // Removing a listener from any bean outside the inner server gives ListenerNotFoundException.
    // The JDK's MBean server, for an MBean that is not a NotificationBroadcaster, throws
    // RuntimeOperationsException wrapping IllegalArgumentException, as addNotificationListener
    // does here.
    if (!isInner(name)) {
      virtual(name);
      throw new ListenerNotFoundException(name + " has no listeners");
    }
    inner.removeNotificationListener(name, listener);
  }

  @Override
  public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
      Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
    if (!isInner(name)) {
      virtual(name);
      throw new ListenerNotFoundException(name + " has no listeners");
    }
    inner.removeNotificationListener(name, listener, filter, handback);
  }

  @Override
  public void removeNotificationListener(ObjectName name, NotificationListener listener)
      throws InstanceNotFoundException, ListenerNotFoundException {
    if (!isInner(name)) {
      virtual(name);
      throw new ListenerNotFoundException(name + " has no listeners");
    }
    inner.removeNotificationListener(name, listener);
  }

  @Override
  public void removeNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
      Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
    if (!isInner(name)) {
      virtual(name);
      throw new ListenerNotFoundException(name + " has no listeners");
    }
    inner.removeNotificationListener(name, listener, filter, handback);
  }

  // ---------------------------------------------------------------- registration (inner server)

  private void checkFree(ObjectName name) throws InstanceAlreadyExistsException {
    if (name != null && !name.isPattern() && (resolve(name) != null || operatingSystemServer(name) != null)) {
      throw new InstanceAlreadyExistsException(name + " is a bean of the stand-in domain");
    }
  }

  @Override
  public ObjectInstance createMBean(String className, ObjectName name) throws ReflectionException,
      InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException, NotCompliantMBeanException {
    checkFree(name);
    return inner.createMBean(className, name);
  }

  @Override
  public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName)
      throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
      NotCompliantMBeanException, InstanceNotFoundException {
    checkFree(name);
    return inner.createMBean(className, name, loaderName);
  }

  @Override
  public ObjectInstance createMBean(String className, ObjectName name, Object[] params, String[] signature)
      throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException, MBeanException,
      NotCompliantMBeanException {
    checkFree(name);
    return inner.createMBean(className, name, params, signature);
  }

  @Override
  public ObjectInstance createMBean(String className, ObjectName name, ObjectName loaderName, Object[] params,
      String[] signature) throws ReflectionException, InstanceAlreadyExistsException, MBeanRegistrationException,
      MBeanException, NotCompliantMBeanException, InstanceNotFoundException {
    checkFree(name);
    return inner.createMBean(className, name, loaderName, params, signature);
  }

  @Override
  public ObjectInstance registerMBean(Object object, ObjectName name) throws InstanceAlreadyExistsException,
      MBeanRegistrationException, NotCompliantMBeanException {
    checkFree(name);
    return inner.registerMBean(object, name);
  }

  @Override
  public void unregisterMBean(ObjectName name) throws InstanceNotFoundException, MBeanRegistrationException {
    // Unlike the JDK's MBean server, where unregisterMBean removes any registered MBean, only
    // names held by the inner server can be removed. A tree bean, remote bean or OS bean is first
    // looked up through virtual, so an unknown name still gives InstanceNotFoundException and a
    // known one gives RuntimeOperationsException.
    if (!isInner(name)) {
      virtual(name);
      throw new RuntimeOperationsException(new IllegalArgumentException(
          name + " is a bean of the stand-in domain: destroy it through its parent bean"));
    }
    Object service = registeredNames.remove(name);
    if (service != null) {
      registeredObjects.remove(service);
    }
    inner.unregisterMBean(name);
  }

  // ---------------------------------------------------------------- class loading (inner server)

  @Override
  public Object instantiate(String className) throws ReflectionException, MBeanException {
    return inner.instantiate(className);
  }

  @Override
  public Object instantiate(String className, ObjectName loaderName) throws ReflectionException, MBeanException,
      InstanceNotFoundException {
    return inner.instantiate(className, loaderName);
  }

  @Override
  public Object instantiate(String className, Object[] params, String[] signature) throws ReflectionException,
      MBeanException {
    return inner.instantiate(className, params, signature);
  }

  @Override
  public Object instantiate(String className, ObjectName loaderName, Object[] params, String[] signature)
      throws ReflectionException, MBeanException, InstanceNotFoundException {
    return inner.instantiate(className, loaderName, params, signature);
  }

  @Override
  @Deprecated
  public ObjectInputStream deserialize(ObjectName name, byte[] data) throws OperationsException {
    return inner.deserialize(name, data);
  }

  @Override
  @Deprecated
  public ObjectInputStream deserialize(String className, byte[] data) throws OperationsException,
      ReflectionException {
    return inner.deserialize(className, data);
  }

  @Override
  @Deprecated
  public ObjectInputStream deserialize(String className, ObjectName loaderName, byte[] data)
      throws OperationsException, ReflectionException {
    return inner.deserialize(className, loaderName, data);
  }

  @Override
  public ClassLoader getClassLoaderFor(ObjectName mbeanName) throws InstanceNotFoundException {
    if (isInner(mbeanName)) {
      return inner.getClassLoaderFor(mbeanName);
    }
    DynamicMBean mbean = virtual(mbeanName);
    if (mbean instanceof BeanMBean) {
      BeanNode n = BeanNode.of(((BeanMBean) mbean).getTarget());
      if (n != null) {
        return n.getType().getInterface().getClassLoader();
      }
    }
    return mbean.getClass().getClassLoader();
  }

  @Override
  public ClassLoader getClassLoader(ObjectName loaderName) throws InstanceNotFoundException {
    return inner.getClassLoader(loaderName);
  }

  @Override
  public ClassLoaderRepository getClassLoaderRepository() {
    return inner.getClassLoaderRepository();
  }

  @Override
  public String toString() {
    return "StandInMBeanServer[" + kind.getJndiName() + "]";
  }
}
