/*
 * Builds, once per bean interface, a reflective model of its REST properties and operations and
 * caches it in a static map. The constructor runs introspect, which picks one getter per property
 * name and pairs setters. It sorts each property into attribute, reference, child or collection,
 * works out a collection's lookup, create and destroy methods, and files every remaining public
 * method as an overloaded operation. This class writes the property and operation maps only during
 * construction. Static helpers map a bean object to its most specific bean interface, and
 * getBeanInfo exposes the model as a JavaBeans BeanInfo built on demand.
 */
package weblogic.management.rest.lib.bean.utils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.WebLogicMBean;

/**
 * What the REST layer knows about one bean interface, found by reflection:
 *  - getX()/isX() are properties named Introspector.decapitalize(X);
 *  - a property whose type is a bean interface (or an array of one) is a contained child (or
 *    collection) unless the interface also has its setter, which makes it a reference;
 *  - a collection's members are looked up, created and destroyed with lookupX/createX/destroyX;
 *  - every other public method is an operation.
 */
public class BeanType {

  /**
   * Keyed by Class, so same-named interfaces from different class loaders get separate entries;
   * this class never removes an entry.
   */
  private static final Map<Class<?>, BeanType> TYPES = new ConcurrentHashMap<Class<?>, BeanType>();

  // Infrastructure getters of every bean that are not REST properties.
  private static final Set<String> HIDDEN_GETTERS = new LinkedHashSet<String>();
  static {
    HIDDEN_GETTERS.add("getParent");
    HIDDEN_GETTERS.add("getObjectName");
    HIDDEN_GETTERS.add("getClass");
  }

  private final Class<?> iface;
  private final Map<String, PropertyType> properties = new LinkedHashMap<String, PropertyType>();
  private final Map<String, List<MethodType>> actions = new LinkedHashMap<String, List<MethodType>>();
  /**
   * Volatile, so a BeanInfo built on one thread is seen complete by others; two threads may both
   * build one, and the later write replaces the earlier.
   */
  private volatile BeanInfo beanInfo;

  /** The type of a bean interface given by its fully qualified name. */
  public static BeanType getBeanType(HttpServletRequest request, String interfaceName) throws Exception {
    // The request is not used; the name is resolved by loadClass.
    return getBeanType(loadClass(interfaceName));
  }

  public static BeanType getBeanType(Class<?> iface) {
    // computeIfAbsent introspects a Class at most once; later calls return the cached type.
    return TYPES.computeIfAbsent(iface, BeanType::new);
  }

  /** The type of a bean object (its most specific bean interface), or null. */
  public static BeanType getBeanTypeOf(Object bean) {
    Class<?> iface = getBeanInterface(bean);
    return (iface != null) ? getBeanType(iface) : null;
  }

  /** True for an interface that extends WebLogicMBean or DescriptorBean. */
  public static boolean isBeanInterface(Class<?> c) {
    return c != null && c.isInterface()
        && (WebLogicMBean.class.isAssignableFrom(c) || DescriptorBean.class.isAssignableFrom(c));
  }

  /** True when the object is a bean (implements a bean interface). */
  public static boolean isBean(Object o) {
    return o != null && (o instanceof WebLogicMBean || o instanceof DescriptorBean);
  }

  /** The most specific bean interface a bean implements, or null. */
  public static Class<?> getBeanInterface(Object bean) {
    if (bean == null) {
      return null;
    }
    // Collects only the interfaces that each class in the superclass chain names directly, not
    // their super-interfaces.
    List<Class<?>> candidates = new ArrayList<Class<?>>();
    collectBeanInterfaces(bean.getClass(), candidates);
    // the first one (a proxy's own interfaces come first) that no other candidate extends
    for (Class<?> c : candidates) {
      boolean extended = false;
      for (Class<?> other : candidates) {
        // For a class implementing A and B where B extends A, the candidates are [A, B]; A is
        // skipped because B extends it, so B is returned.
        if (other != c && c.isAssignableFrom(other)) {
          extended = true;
          break;
        }
      }
      if (!extended) {
        return c;
      }
    }
    // An empty candidate list gives null here.
    return candidates.isEmpty() ? null : candidates.get(0);
  }

  private static void collectBeanInterfaces(Class<?> c, List<Class<?>> result) {
    for (Class<?> k = c; k != null; k = k.getSuperclass()) {
      for (Class<?> i : k.getInterfaces()) {
        if (isBeanInterface(i) && !result.contains(i)) {
          result.add(i);
        }
      }
    }
  }

  private static Class<?> loadClass(String name) throws ClassNotFoundException {
    // This class's loader is tried before the thread's context loader; null loaders are skipped
    // and the last failure is rethrown.
    ClassLoader[] loaders = { BeanType.class.getClassLoader(), Thread.currentThread().getContextClassLoader() };
    ClassNotFoundException failure = null;
    for (ClassLoader loader : loaders) {
      if (loader == null) {
        continue;
      }
      try {
        // initialize=false loads the class without running its static initializers.
        return Class.forName(name, false, loader);
      } catch (ClassNotFoundException e) {
        failure = e;
      }
    }
    throw (failure != null) ? failure : new ClassNotFoundException(name);
  }

  private BeanType(Class<?> iface) {
    this.iface = iface;
    introspect();
  }

  public String getName() {
    return iface.getName();
  }

  public Class<?> getBeanInterface() {
    return iface;
  }

  /** The JavaBeans view of the interface, with the methods it inherits. */
  public BeanInfo getBeanInfo() throws IntrospectionException {
    if (beanInfo == null) {
      final List<PropertyDescriptor> pds = new ArrayList<PropertyDescriptor>();
      for (PropertyType p : properties.values()) {
        // The PropertyDescriptor constructor throws IntrospectionException when the getter and
        // setter do not fit; it then propagates, beanInfo stays null, and the next call tries
        // again.
        pds.add(new PropertyDescriptor(p.getName(), p.getGetter(), p.getSetter()));
      }
      final List<MethodDescriptor> mds = new ArrayList<MethodDescriptor>();
      for (Method m : iface.getMethods()) {
        mds.add(new MethodDescriptor(m));
      }
      beanInfo = new SimpleBeanInfo() {
        @Override
        public PropertyDescriptor[] getPropertyDescriptors() {
          return pds.toArray(new PropertyDescriptor[pds.size()]);
        }

        @Override
        public MethodDescriptor[] getMethodDescriptors() {
          return mds.toArray(new MethodDescriptor[mds.size()]);
        }
      };
    }
    return beanInfo;
  }

  /** All properties, in name order. */
  public List<PropertyType> getProperties() {
    // A copy, so callers cannot alter the model; the order follows the TreeMap of capitalized name
    // parts that introspect filled it from.
    return new ArrayList<PropertyType>(properties.values());
  }

  public PropertyType getProperty(String name) {
    return properties.get(name);
  }

  public List<PropertyType> getProperties(PropertyType.Kind kind) {
    List<PropertyType> result = new ArrayList<PropertyType>();
    for (PropertyType p : properties.values()) {
      if (p.getKind() == kind) {
        result.add(p);
      }
    }
    return result;
  }

  /** The contained child (singleton) with this name, or null. */
  public PropertyType getChild(String name) {
    PropertyType p = properties.get(name);
    return (p != null && p.isChild()) ? p : null;
  }

  /** The contained collection with this name, or null. */
  public ContainedBeansType getCollection(String name) {
    PropertyType p = properties.get(name);
    return (p instanceof ContainedBeansType) ? (ContainedBeansType) p : null;
  }

  public List<ContainedBeansType> getCollections() {
    List<ContainedBeansType> result = new ArrayList<ContainedBeansType>();
    for (PropertyType p : properties.values()) {
      if (p instanceof ContainedBeansType) {
        result.add((ContainedBeansType) p);
      }
    }
    return result;
  }

  /** The names of the operations, in name order. */
  public List<String> getActionNames() {
    return new ArrayList<String>(actions.keySet());
  }

  /** The overloads of an operation (empty when there is none). */
  public List<MethodType> getActions(String name) {
    List<MethodType> overloads = actions.get(name);
    // When the operation exists, the stored list itself is returned, not a copy.
    return (overloads != null) ? overloads : Collections.<MethodType>emptyList();
  }

  public List<MethodType> getActions() {
    List<MethodType> result = new ArrayList<MethodType>();
    for (List<MethodType> overloads : actions.values()) {
      result.addAll(overloads);
    }
    return result;
  }

  // ---------------------------------------------------------------------------------------------

  private void introspect() {
    Method[] methods = iface.getMethods();

    // getters, by property part (e.g. "JDBCSystemResources"); the most specific return type wins
    Map<String, Method> getters = new TreeMap<String, Method>();
    for (Method m : methods) {
      String part = getterPart(m);
      if (part == null) {
        continue;
      }
      Method prev = getters.get(part);
      // Interfaces can redeclare a getter with a narrower return type, giving several same-named
      // methods, and the subtype wins in either order. With A first and then B extending A, A
      // accepts B, so B replaces it; with B first, B is kept. With equal return types the later
      // method replaces the earlier.
      if (prev == null || prev.getReturnType().isAssignableFrom(m.getReturnType())) {
        getters.put(part, m);
      }
    }

    // Paired getters and setters go here so the operation pass below skips them.
    Set<Method> used = new LinkedHashSet<Method>();
    for (Map.Entry<String, Method> e : getters.entrySet()) {
      String part = e.getKey();
      Method getter = e.getValue();
      used.add(getter);
      // The setter must take exactly the getter's return type; any other one-argument setX stays
      // unpaired, which leaves the property read-only.
      Method setter = findMethod(methods, "set" + part, getter.getReturnType());
      if (setter != null) {
        used.add(setter);
      }
      // decapitalize keeps a leading run of capitals, so Servers becomes servers but
      // JDBCSystemResources stays as it is.
      String name = Introspector.decapitalize(part);
      Class<?> type = getter.getReturnType();
      Class<?> element = type.isArray() ? type.getComponentType() : type;
      PropertyType p;
      // The order of the tests decides the kind. A non-bean element is an attribute even in an
      // array (String[]), and a bean type with a setter is a reference even when it is an array.
      // Only setterless bean arrays become collections.
      if (!isBeanInterface(element)) {
        p = new PropertyType(this, name, getter, setter, PropertyType.Kind.ATTRIBUTE);
      } else if (setter != null) {
        p = new PropertyType(this, name, getter, setter, PropertyType.Kind.REFERENCE);
      } else if (!type.isArray()) {
        p = new PropertyType(this, name, getter, null, PropertyType.Kind.CHILD);
      } else {
        p = newCollection(methods, name, part, getter, element);
      }
      properties.put(name, p);
    }

    Map<String, List<MethodType>> ops = new TreeMap<String, List<MethodType>>();
    for (Method m : methods) {
      if (used.contains(m) || m.getDeclaringClass() == Object.class || isAccessorLike(m)) {
        continue;
      }
      List<MethodType> overloads = ops.get(m.getName());
      if (overloads == null) {
        overloads = new ArrayList<MethodType>();
        ops.put(m.getName(), overloads);
      }
      // getMethods can list one signature from several super-interfaces; only the first per
      // parameter list is kept.
      if (!containsSignature(overloads, m)) {
        overloads.add(new MethodType(this, m));
      }
    }
    // Copied from a TreeMap, so the operations are stored in name order.
    actions.putAll(ops);
  }

  private ContainedBeansType newCollection(Method[] methods, String name, String part, Method getter,
      Class<?> element) {
    String singular = null;
    Method lookup = null;
    // Candidates are tried in singularCandidates order: Libraries tries Library, Librarie,
    // Librari, Libraries and takes the first with a lookupX(String) that returns a bean interface.
    for (String candidate : singularCandidates(part)) {
      Method m = findMethod(methods, "lookup" + candidate, String.class);
      if (m != null && isBeanInterface(m.getReturnType())) {
        singular = candidate;
        lookup = m;
        break;
      }
    }
    if (lookup == null) {
      // an irregular plural: the single lookup method that returns exactly the element type
      Method found = null;
      int count = 0;
      for (Method m : methods) {
        if (m.getName().startsWith("lookup") && m.getParameterTypes().length == 1
            && m.getParameterTypes()[0] == String.class && m.getReturnType() == element) {
          found = m;
          count++;
        }
      }
      // Two or more such lookups are ambiguous, so none is taken and the singular stays
      // unresolved.
      if (count == 1) {
        lookup = found;
        // The singular comes from the method name, so lookupChild gives Child.
        singular = found.getName().substring("lookup".length());
      }
    }
    if (singular == null) {
      for (String candidate : singularCandidates(part)) {
        // Without a lookup, a createX or destroyX of any signature is enough to fix the singular.
        if (hasMethodNamed(methods, "create" + candidate) || hasMethodNamed(methods, "destroy" + candidate)) {
          singular = candidate;
          break;
        }
      }
    }
    List<Method> creators = new ArrayList<Method>();
    Method destroyer = null;
    if (singular != null) {
      for (Method m : methods) {
        // Every createX overload that returns the element type or a subtype is kept.
        if (m.getName().equals("create" + singular) && element.isAssignableFrom(m.getReturnType())) {
          creators.add(m);
        }
        if (m.getName().equals("destroy" + singular) && m.getParameterTypes().length == 1
            && m.getParameterTypes()[0].isAssignableFrom(element)) {
          // If several destroyX methods qualify, the last in getMethods order wins.
          destroyer = m;
        }
      }
    } else {
      // With no matching methods, the first candidate still names a member, but lookup and
      // destroyer are null and creators is empty; Servers gives server.
      singular = singularCandidates(part).get(0);
    }
    return new ContainedBeansType(this, name, getter, Introspector.decapitalize(singular), lookup, creators,
        destroyer);
  }

  // "Servers" -> Server, "Libraries" -> Library, "Addresses" -> Addresse, Address
  private static List<String> singularCandidates(String plural) {
    List<String> result = new ArrayList<String>();
    if (plural.endsWith("ies")) {
      result.add(plural.substring(0, plural.length() - 3) + "y");
    }
    if (plural.endsWith("s")) {
      result.add(plural.substring(0, plural.length() - 1));
    }
    if (plural.endsWith("es")) {
      result.add(plural.substring(0, plural.length() - 2));
    }
    // The plural itself always comes last, so the list is never empty and get(0) always succeeds.
    result.add(plural);
    return result;
  }

  /** "X" for getX()/isX() getters that are REST properties, else null. */
  private static String getterPart(Method m) {
    if (m.getParameterTypes().length != 0 || m.getReturnType() == void.class
        || HIDDEN_GETTERS.contains(m.getName()) || m.getDeclaringClass() == Object.class) {
      return null;
    }
    String n = m.getName();
    // The length tests keep a bare get or is from becoming a property with an empty name.
    if (n.startsWith("get") && n.length() > 3) {
      return n.substring(3);
    }
    // Only primitive boolean counts for isX; an isX that returns Boolean is not a getter.
    if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class) {
      return n.substring(2);
    }
    return null;
  }

  // setters, lookups, creators and destroyers are not operations, nor are the hidden getters
  private static boolean isAccessorLike(Method m) {
    String n = m.getName();
    int params = m.getParameterTypes().length;
    if (HIDDEN_GETTERS.contains(n) && params == 0) {
      return true;
    }
    // Any one-argument setX is left out, even one not paired with a getter, so it is neither a
    // setter nor an operation.
    if (n.startsWith("set") && n.length() > 3 && params == 1) {
      return true;
    }
    // The prefix checks ignore parameters, so every lookupX, createX and destroyX is left out,
    // whether or not it is matched to a collection; a method named just create stays an operation.
    return (n.startsWith("lookup") && n.length() > 6) || (n.startsWith("create") && n.length() > 6)
        || (n.startsWith("destroy") && n.length() > 7);
  }

  private static Method findMethod(Method[] methods, String name, Class<?>... params) {
    for (Method m : methods) {
      // Parameter types must match exactly and in order; subtypes do not count.
      if (m.getName().equals(name) && java.util.Arrays.equals(m.getParameterTypes(), params)) {
        return m;
      }
    }
    return null;
  }

  private static boolean hasMethodNamed(Method[] methods, String name) {
    for (Method m : methods) {
      if (m.getName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  private static boolean containsSignature(List<MethodType> overloads, Method m) {
    for (MethodType mt : overloads) {
      // Return types are not compared, so two methods that differ only in return type count as
      // one.
      if (java.util.Arrays.equals(mt.getMethod().getParameterTypes(), m.getParameterTypes())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return "BeanType[" + iface.getName() + "]";
  }
}
