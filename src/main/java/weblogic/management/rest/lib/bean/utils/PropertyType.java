package weblogic.management.rest.lib.bean.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * One property of a bean type, read through its getter: a plain attribute, a reference to other
 * beans, a contained child bean, or a contained collection of beans (ContainedBeansType).
 */
public class PropertyType {

  /** How a property relates its bean to the value. */
  public enum Kind {
    ATTRIBUTE, REFERENCE, CHILD, COLLECTION
  }

  private final BeanType beanType;
  private final String name;
  private final Method getter;
  private final Method setter;
  private final Kind kind;

  /**
   * Only classes in this package can create one.
   */
  PropertyType(BeanType beanType, String name, Method getter, Method setter, Kind kind) {
    this.beanType = beanType;
    this.name = name;
    this.getter = getter;
    this.setter = setter;
    this.kind = kind;
  }

  /** The REST name of the property, which is also its path segment. */
  public String getName() {
    return name;
  }

  /** The bean type that declares the property. */
  public BeanType getBeanType() {
    return beanType;
  }

  public Kind getKind() {
    return kind;
  }

  public boolean isAttribute() {
    return kind == Kind.ATTRIBUTE;
  }

  public boolean isReference() {
    return kind == Kind.REFERENCE;
  }

  public boolean isChild() {
    return kind == Kind.CHILD;
  }

  public boolean isCollection() {
    return kind == Kind.COLLECTION;
  }

  public Method getGetter() {
    return getter;
  }

  /** The setter, or null for a read-only property. */
  public Method getSetter() {
    return setter;
  }

  /**
   * Writable exactly when a setter exists; setValue throws IllegalStateException otherwise.
   */
  public boolean isWritable() {
    return setter != null;
  }

  /** The Java type of the property's value. */
  public Class<?> getType() {
    return getter.getReturnType();
  }

  public boolean isArray() {
    return getType().isArray();
  }

  /** The element type of an array property, else the property's type. */
  public Class<?> getElementClass() {
    return isArray() ? getType().getComponentType() : getType();
  }

  /** The bean type of a reference, child or collection element; null for an attribute. */
  public BeanType getElementBeanType() {
    // Null whenever the element class is not a bean interface, which includes an attribute.
    return BeanType.isBeanInterface(getElementClass()) ? BeanType.getBeanType(getElementClass()) : null;
  }

  /** True when the name matches a registered confidential name pattern (e.g. password). */
  public boolean isConfidential() {
    // This depends only on the name, not on the property's type or kind.
    return BeanResourceRegistry.instance().isConfidentialPropertyName(name);
  }

  /** Reads the property of a bean. */
  public Object getValue(Object bean) throws Exception {
    return invoke(getter, bean);
  }

  /** Writes the property of a bean. */
  public void setValue(Object bean, Object value) throws Exception {
    if (setter == null) {
      throw new IllegalStateException(name + " is read only");
    }
    invoke(setter, bean, value);
  }

  /**
   * InvocationTargetException is unwrapped so callers see the getter's or setter's own exception
   * or Error. Any other throwable stays wrapped, and access errors pass through as they are.
   */
  static Object invoke(Method m, Object target, Object... args) throws Exception {
    try {
      return m.invoke(target, args);
    } catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof Exception) {
        throw (Exception) t;
      }
      if (t instanceof Error) {
        throw (Error) t;
      }
      throw e;
    }
  }

  @Override
  public String toString() {
    return beanType.getName() + "." + name + "(" + kind + ")";
  }
}
