package weblogic.management.rest.lib.bean.utils;

import java.beans.MethodDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A contained collection of child beans, e.g. DomainMBean.servers: the array getter, and where
 * the owner has them, lookupX(name), createX(...) and destroyX(bean).
 */
public class ContainedBeansType extends PropertyType {

  private final String singularName;
  private final Method lookup;
  private final List<Method> creators;
  private final Method destroyer;

  ContainedBeansType(BeanType beanType, String name, Method getter, String singularName, Method lookup,
      List<Method> creators, Method destroyer) {
    // A collection has no setter; its members change only through the creators and the destroyer.
    super(beanType, name, getter, null, Kind.COLLECTION);
    this.singularName = singularName;
    this.lookup = lookup;
    // The list is copied and made read-only, so later changes to the caller's list do not show
    // here.
    this.creators = Collections.unmodifiableList(new ArrayList<Method>(creators));
    this.destroyer = destroyer;
  }

  /** The name of one member, e.g. "server" for "servers". */
  public String getSingularName() {
    return singularName;
  }

  public Method getLookup() {
    return lookup;
  }

  public List<Method> getCreators() {
    return creators;
  }

  public Method getDestroyer() {
    return destroyer;
  }

  public boolean isCreatable() {
    return !creators.isEmpty();
  }

  public boolean isDeletable() {
    return destroyer != null;
  }

  /**
   * The default createX method: the overload with the most parameters whose parameters are all
   * strings (a name plus optional settings), else the one with the fewest parameters.
   */
  public MethodDescriptor getCreator(HttpServletRequest request) {
    Method best = null;
    for (Method m : creators) {
      // The strict comparison keeps the first of equally long overloads, in list order. With
      // createServer(String) and createServer(String, String), the two-parameter one wins.
      if (allStrings(m) && (best == null || m.getParameterTypes().length > best.getParameterTypes().length)) {
        best = m;
      }
    }
    // With no all-string overload, e.g. only createX(String, Foo) and createX(String, Foo, Bar),
    // the overload with fewer parameters is taken.
    if (best == null) {
      for (Method m : creators) {
        if (best == null || m.getParameterTypes().length < best.getParameterTypes().length) {
          best = m;
        }
      }
    }
    return (best != null) ? new MethodDescriptor(best) : null;
  }

  private static boolean allStrings(Method m) {
    Class<?>[] types = m.getParameterTypes();
    // A no-argument creator does not count as all strings, so only the fallback can choose it.
    if (types.length == 0) {
      return false;
    }
    for (Class<?> t : types) {
      if (t != String.class) {
        return false;
      }
    }
    return true;
  }

  /** The members of the collection of an owner bean (never null). */
  public List<Object> getChildren(Object owner) throws Exception {
    List<Object> children = new ArrayList<Object>();
    // A null owner or a null array gives an empty list; null members are skipped.
    Object array = (owner != null) ? getValue(owner) : null;
    if (array != null) {
      int n = Array.getLength(array);
      for (int i = 0; i < n; i++) {
        Object child = Array.get(array, i);
        if (child != null) {
          children.add(child);
        }
      }
    }
    return children;
  }

  /** The member with this key, or null. */
  public Object findChild(Object owner, String key) throws Exception {
    if (owner == null || key == null) {
      return null;
    }
    // The owner's lookupX is preferred. Without one, members are scanned and names compared
    // exactly, case included.
    if (lookup != null) {
      return invoke(lookup, owner, key);
    }
    for (Object child : getChildren(owner)) {
      if (key.equals(BeanUtils.getBeanName(child))) {
        return child;
      }
    }
    return null;
  }
}
