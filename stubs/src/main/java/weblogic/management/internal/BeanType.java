// Stand-in for the host application server: what the stand-in domain's generic bean node reads from a
// bean interface by naming convention (properties, contained children vs references, collections and
// their lookupX/createX/destroyX). The same rules are the contract the REST framework walks beans by:
//  - getX()/isX() is property X; setX(v) makes it writable;
//  - a property whose type is a bean interface (extends WebLogicMBean or DescriptorBean), or an array
//    of one, is a contained child (collection when an array) unless the type hierarchy also declares
//    setX, in which case it is a reference;
//  - lookupX(String), createX(String[, ...]) and destroyX(bean) work on the collection named after X
//    (Xs, Xes, X[y->ies]) or, failing that, the one collection of the matching element type;
//  - getName(), getParent() and getObjectName() are the bean's identity, not properties.
package weblogic.management.internal;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.WebLogicMBean;
import weblogic.management.runtime.RuntimeMBean;

public final class BeanType {

  /** What a property holds. */
  public enum Kind {
    /** A plain value (String, number, boolean, value object, array of those). */
    VALUE,
    /** One contained child bean. */
    CHILD,
    /** A contained collection of child beans. */
    CHILDREN,
    /** A reference to one bean held elsewhere. */
    REFERENCE,
    /** References to beans held elsewhere. */
    REFERENCES
  }

  /** One property of a bean type. */
  public static final class Property {
    private final String name;
    private final Method getter;
    private final Method setter;
    private final Kind kind;
    private final Class<?> valueType;
    private final Class<?> beanType;

    Property(String name, Method getter, Method setter, Kind kind, Class<?> valueType, Class<?> beanType) {
      this.name = name;
      this.getter = getter;
      this.setter = setter;
      this.kind = kind;
      this.valueType = valueType;
      this.beanType = beanType;
    }

    /** The getter suffix, e.g. "ListenPort" (the JMX attribute name; decapitalized it is the REST name). */
    public String getName() {
      return name;
    }

    public Method getGetter() {
      return getter;
    }

    public Method getSetter() {
      return setter;
    }

    public Kind getKind() {
      return kind;
    }

    /** The declared type (getter result, or setter parameter). */
    public Class<?> getValueType() {
      return valueType;
    }

    /** For CHILD/CHILDREN/REFERENCE/REFERENCES the bean interface (array component type); else null. */
    public Class<?> getBeanType() {
      return beanType;
    }

    public boolean isContained() {
      return kind == Kind.CHILD || kind == Kind.CHILDREN;
    }

    @Override
    public String toString() {
      return name + ":" + kind;
    }
  }

  /** How a method of a bean proxy is answered generically. */
  enum Op {
    EQUALS, HASH_CODE, TO_STRING, NAME, RENAME, PARENT, OBJECT_NAME, GET, SET, LOOKUP, CREATE, DESTROY, ADD,
    REMOVE, OTHER
  }

  static final class Dispatch {
    final Op op;
    final Property property;

    Dispatch(Op op, Property property) {
      this.op = op;
      this.property = property;
    }
  }

  private static final Map<List<Class<?>>, BeanType> CACHE = new ConcurrentHashMap<>();

  private final Class<?>[] interfaces;
  private final List<Class<?>> hierarchy;
  private final Map<String, Property> properties;
  private final String typeName;
  private final boolean runtime;
  private final Map<Method, Dispatch> dispatch = new ConcurrentHashMap<>();

  /** The type of beans implementing these interfaces (the first one is the primary one). */
  public static BeanType of(Class<?>... interfaces) {
    List<Class<?>> key = Arrays.asList(interfaces.clone());
    BeanType type = CACHE.get(key);
    if (type == null) {
      type = new BeanType(interfaces.clone());
      BeanType prior = CACHE.putIfAbsent(key, type);
      if (prior != null) {
        type = prior;
      }
    }
    return type;
  }

  /** True for the interfaces beans are made of: those extending WebLogicMBean or DescriptorBean. */
  public static boolean isBeanInterface(Class<?> c) {
    return c != null && c.isInterface()
        && (WebLogicMBean.class.isAssignableFrom(c) || DescriptorBean.class.isAssignableFrom(c));
  }

  private BeanType(Class<?>[] interfaces) {
    for (Class<?> c : interfaces) {
      if (!c.isInterface()) {
        throw new IllegalArgumentException(c + " is not an interface");
      }
    }
    this.interfaces = interfaces;
    this.hierarchy = Collections.unmodifiableList(hierarchyOf(interfaces));
    String simple = interfaces[0].getSimpleName();
    this.typeName = simple.endsWith("MBean") ? simple.substring(0, simple.length() - "MBean".length()) : simple;
    boolean rt = false;
    for (Class<?> c : interfaces) {
      rt |= RuntimeMBean.class.isAssignableFrom(c);
    }
    this.runtime = rt;
    this.properties = Collections.unmodifiableMap(introspect());
  }

  private static List<Class<?>> hierarchyOf(Class<?>[] interfaces) {
    // breadth first: the most specific interfaces come first
    Set<Class<?>> seen = new LinkedHashSet<>();
    List<Class<?>> queue = new ArrayList<>(Arrays.asList(interfaces));
    for (int i = 0; i < queue.size(); i++) {
      Class<?> c = queue.get(i);
      if (seen.add(c)) {
        queue.addAll(Arrays.asList(c.getInterfaces()));
      }
    }
    return new ArrayList<>(seen);
  }

  private List<Method> allMethods() {
    List<Method> methods = new ArrayList<>();
    for (Class<?> c : interfaces) {
      for (Method m : c.getMethods()) {
        if (!Modifier.isStatic(m.getModifiers())) {
          methods.add(m);
        }
      }
    }
    return methods;
  }

  private Map<String, Property> introspect() {
    Map<String, Method> getters = new TreeMap<>();
    Map<String, Method> setters = new TreeMap<>();
    for (Method m : allMethods()) {
      String suffix = getterSuffix(m);
      if (suffix != null) {
        Method prior = getters.get(suffix);
        boolean priorIs = prior != null && prior.getName().startsWith("is");
        boolean thisIs = m.getName().startsWith("is");
        // getX wins over isX; among redeclarations the narrowest result type wins
        if (prior == null || (priorIs && !thisIs)
            || (priorIs == thisIs && prior.getReturnType() != m.getReturnType()
                && prior.getReturnType().isAssignableFrom(m.getReturnType()))) {
          getters.put(suffix, m);
        }
        continue;
      }
      suffix = setterSuffix(m);
      if (suffix != null) {
        setters.putIfAbsent(suffix, m);
      }
    }
    Map<String, Property> result = new LinkedHashMap<>();
    Set<String> names = new java.util.TreeSet<>(getters.keySet());
    names.addAll(setters.keySet());
    for (String name : names) {
      if (name.equals("Parent") || name.equals("ObjectName")) {
        continue;
      }
      Method getter = getters.get(name);
      Method setter = setters.get(name);
      Class<?> valueType = getter != null ? getter.getReturnType() : setter.getParameterTypes()[0];
      Kind kind = Kind.VALUE;
      Class<?> beanType = null;
      if (isBeanInterface(valueType)) {
        kind = setter != null ? Kind.REFERENCE : Kind.CHILD;
        beanType = valueType;
      } else if (valueType.isArray() && isBeanInterface(valueType.getComponentType())) {
        kind = setter != null ? Kind.REFERENCES : Kind.CHILDREN;
        beanType = valueType.getComponentType();
      }
      if (name.equals("Name")) {
        kind = Kind.VALUE;
        beanType = null;
      }
      result.put(name, new Property(name, getter, setter, kind, valueType, beanType));
    }
    return result;
  }

  private static String getterSuffix(Method m) {
    if (m.getParameterTypes().length != 0 || m.getReturnType() == void.class) {
      return null;
    }
    String n = m.getName();
    if (n.startsWith("get") && n.length() > 3) {
      return n.substring(3);
    }
    if (n.startsWith("is") && n.length() > 2
        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
      return n.substring(2);
    }
    return null;
  }

  private static String setterSuffix(Method m) {
    String n = m.getName();
    if (n.startsWith("set") && n.length() > 3 && m.getParameterTypes().length == 1) {
      return n.substring(3);
    }
    return null;
  }

  /** The primary interface. */
  public Class<?> getInterface() {
    return interfaces[0];
  }

  /** All interfaces the beans' proxies implement. */
  public Class<?>[] getInterfaces() {
    return interfaces.clone();
  }

  /** The interfaces and all their super-interfaces, the most specific first. */
  public List<Class<?>> getInterfaceHierarchy() {
    return hierarchy;
  }

  /** The Type key of the ObjectName: the primary interface's simple name without "MBean". */
  public String getTypeName() {
    return typeName;
  }

  /** True for runtime beans (RuntimeMBean). */
  public boolean isRuntime() {
    return runtime;
  }

  /** True when the beans implement the interface c. */
  public boolean is(Class<?> c) {
    for (Class<?> i : interfaces) {
      if (c.isAssignableFrom(i)) {
        return true;
      }
    }
    return false;
  }

  /** Properties by getter suffix, sorted by name. */
  public Map<String, Property> getProperties() {
    return properties;
  }

  public Property getProperty(String name) {
    return properties.get(name);
  }

  /** The property, or an IllegalArgumentException naming the type. */
  Property property(String name) {
    Property p = properties.get(name);
    if (p == null) {
      throw new IllegalArgumentException(typeName + " has no property " + name);
    }
    return p;
  }

  Dispatch dispatch(Method m) {
    Dispatch d = dispatch.get(m);
    if (d == null) {
      d = computeDispatch(m);
      dispatch.put(m, d);
    }
    return d;
  }

  private Dispatch computeDispatch(Method m) {
    String n = m.getName();
    Class<?>[] params = m.getParameterTypes();
    if (m.getDeclaringClass() == Object.class) {
      if (n.equals("equals")) {
        return new Dispatch(Op.EQUALS, null);
      }
      if (n.equals("hashCode")) {
        return new Dispatch(Op.HASH_CODE, null);
      }
      if (n.equals("toString")) {
        return new Dispatch(Op.TO_STRING, null);
      }
      return new Dispatch(Op.OTHER, null);
    }
    if (params.length == 0) {
      if (n.equals("getName")) {
        return new Dispatch(Op.NAME, null);
      }
      if (n.equals("getParent")) {
        return new Dispatch(Op.PARENT, null);
      }
      if (n.equals("getObjectName")) {
        return new Dispatch(Op.OBJECT_NAME, null);
      }
      String suffix = getterSuffix(m);
      if (suffix != null && properties.containsKey(suffix)) {
        return new Dispatch(Op.GET, properties.get(suffix));
      }
      return new Dispatch(Op.OTHER, null);
    }
    if (params.length == 1 && n.equals("setName") && params[0] == String.class) {
      return new Dispatch(Op.RENAME, null);
    }
    String suffix = setterSuffix(m);
    if (suffix != null && properties.containsKey(suffix)) {
      return new Dispatch(Op.SET, properties.get(suffix));
    }
    if (n.startsWith("lookup") && params.length == 1 && params[0] == String.class) {
      Property p = collection(n.substring(6), m.getReturnType(), Kind.CHILDREN);
      return new Dispatch(p != null ? Op.LOOKUP : Op.OTHER, p);
    }
    if (n.startsWith("create") && params.length >= 1 && params[0] == String.class) {
      Property p = collection(n.substring(6), m.getReturnType(), Kind.CHILDREN);
      return new Dispatch(p != null ? Op.CREATE : Op.OTHER, p);
    }
    if (n.startsWith("destroy") && params.length == 1) {
      Property p = collection(n.substring(7), params[0], Kind.CHILDREN);
      return new Dispatch(p != null ? Op.DESTROY : Op.OTHER, p);
    }
    if (n.startsWith("add") && params.length == 1 && isBeanInterface(params[0])) {
      Property p = collection(n.substring(3), params[0], Kind.REFERENCES);
      return new Dispatch(p != null ? Op.ADD : Op.OTHER, p);
    }
    if (n.startsWith("remove") && params.length == 1 && isBeanInterface(params[0])) {
      Property p = collection(n.substring(6), params[0], Kind.REFERENCES);
      return new Dispatch(p != null ? Op.REMOVE : Op.OTHER, p);
    }
    return new Dispatch(Op.OTHER, null);
  }

  /**
   * The collection (CHILDREN or REFERENCES) that lookupX/createX/destroyX/addX/removeX with singular X
   * works on: by plural name first, else the only one whose element type matches.
   */
  public Property collection(String singular, Class<?> elementType, Kind kind) {
    if (singular.isEmpty()) {
      return null;
    }
    List<String> plurals = new ArrayList<>();
    plurals.add(singular + "s");
    plurals.add(singular + "es");
    if (singular.endsWith("y")) {
      plurals.add(singular.substring(0, singular.length() - 1) + "ies");
    }
    plurals.add(singular);
    for (String plural : plurals) {
      Property p = properties.get(plural);
      if (p != null && p.getKind() == kind) {
        return p;
      }
    }
    if (elementType == null || !isBeanInterface(elementType)) {
      return null;
    }
    Property found = null;
    for (Property p : properties.values()) {
      if (p.getKind() == kind && p.getBeanType() == elementType) {
        if (found != null) {
          return null;
        }
        found = p;
      }
    }
    return found;
  }

  @Override
  public String toString() {
    return "BeanType" + Arrays.toString(interfaces);
  }
}
