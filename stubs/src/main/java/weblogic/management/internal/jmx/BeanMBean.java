// Stand-in for the host application server: the DynamicMBean adapter over one bean of the stand-in domain
// (a BeanNode's proxy) or over a service object, for one of the in-process MBean servers. Calls go to the
// bean through its interface methods, so the bean's behaviours answer them; bean values are turned into
// ObjectNames (and ObjectName arguments back into beans) by the MBean server the adapter serves.
package weblogic.management.internal.jmx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;

import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanType;

/**
 * Answers JMX calls on one bean by reflection. getAttribute serves ObjectName from the node first,
 * then a property getter (or getParent/getObjectName), then a computed value of the node, and
 * turns each result into a JMX value through the server. setAttribute and invoke convert JMX
 * arguments back through the server and reject null for primitive parameters. Both refuse
 * configuration changes when the server reports the node read only. invoke picks an overload by
 * exact signature, or else takes the single candidate with the right argument count whose
 * parameters accept the arguments, where ObjectNames stand for beans. What the bean throws comes
 * back as RuntimeMBeanException, RuntimeErrorException or MBeanException.
 */
final class BeanMBean implements DynamicMBean {
  private final Object target;
  private final BeanType type;
  private final BeanNode node;
  private final StandInMBeanServer server;

  /**
   * @param target the bean proxy or service object whose interface methods are called
   * @param type   its type (interfaces)
   * @param node   the bean's node, or null for a service object
   */
  BeanMBean(Object target, BeanType type, BeanNode node, StandInMBeanServer server) {
    this.target = target;
    this.type = type;
    this.node = node;
    this.server = server;
  }

  static BeanMBean of(BeanNode node, StandInMBeanServer server) {
    return new BeanMBean(node.getProxy(), node.getType(), node, server);
  }

  Object getTarget() {
    return target;
  }

  @Override
  public MBeanInfo getMBeanInfo() {
    return BeanMBeanInfo.of(type);
  }

  @Override
  public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException,
      ReflectionException {
    if (attribute == null) {
      throw new AttributeNotFoundException("null");
    }
    if (attribute.equals("ObjectName") && node != null) {
      return node.getObjectName();
    }
    Method getter = getter(attribute);
    if (getter != null) {
      return server.toOpen(call(getter, new Object[0]));
    }
    if (node != null && node.isComputed(attribute)) {
      try {
        return server.toOpen(node.get(attribute));
      } catch (RuntimeException e) {
        throw new RuntimeMBeanException(e, String.valueOf(e.getMessage()));
      } catch (Error e) {
        throw new RuntimeErrorException(e, String.valueOf(e.getMessage()));
      }
    }
    throw new AttributeNotFoundException(type.getTypeName() + " has no attribute " + attribute);
  }

  private Method getter(String attribute) {
    BeanType.Property p = type.getProperty(attribute);
    if (p != null && p.getGetter() != null) {
      return p.getGetter();
    }
    if (attribute.equals("Parent") || attribute.equals("ObjectName")) {
      return BeanMBeanInfo.noArgMethod(type, "get" + attribute);
    }
    return null;
  }

  /** The attributes that can be read; the others are left out (standard JMX behaviour). */
  @Override
  public AttributeList getAttributes(String[] attributes) {
    AttributeList list = new AttributeList();
    if (attributes == null) {
      return list;
    }
    for (String name : attributes) {
      try {
        list.add(new Attribute(name, getAttribute(name)));
      } catch (Exception e) {
        // unreadable or unknown: omitted
      }
    }
    return list;
  }

  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException,
      MBeanException, ReflectionException {
    BeanType.Property p = type.getProperty(attribute.getName());
    if (p == null || p.getSetter() == null) {
      throw new AttributeNotFoundException(type.getTypeName() + " has no writable attribute " + attribute.getName());
    }
    checkWritable("set " + attribute.getName());
    Method setter = p.getSetter();
    Class<?> valueType = setter.getParameterTypes()[0];
    Object value;
    try {
      value = server.fromOpen(attribute.getValue(), valueType);
    } catch (IllegalArgumentException e) {
      throw new InvalidAttributeValueException(e.getMessage());
    }
    if (value == null && valueType.isPrimitive()) {
      throw new InvalidAttributeValueException(attribute.getName() + " cannot be null");
    }
    call(setter, new Object[] {value});
  }

  @Override
  public AttributeList setAttributes(AttributeList attributes) {
    AttributeList set = new AttributeList();
    if (attributes == null) {
      return set;
    }
    for (Attribute a : attributes.asList()) {
      try {
        setAttribute(a);
        set.add(new Attribute(a.getName(), getAttribute(a.getName())));
      } catch (Exception e) {
        // not set: left out of the result (standard JMX behaviour)
      }
    }
    return set;
  }

  @Override
  public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException,
      ReflectionException {
    Object[] args = params == null ? new Object[0] : params;
    Method m = operation(actionName, args, signature);
    if (m == null) {
      throw new ReflectionException(new NoSuchMethodException(type.getInterface().getName() + "." + actionName
          + signatureText(signature, args.length)), "No operation " + actionName + " on " + type.getTypeName());
    }
    if (isChange(m)) {
      checkWritable(actionName);
    }
    Class<?>[] types = m.getParameterTypes();
    Object[] converted = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      try {
        converted[i] = server.fromOpen(args[i], types[i]);
      } catch (IllegalArgumentException e) {
        throw new RuntimeMBeanException(e, e.getMessage());
      }
      if (converted[i] == null && types[i].isPrimitive()) {
        IllegalArgumentException e = new IllegalArgumentException(
            "Argument " + i + " of " + actionName + " cannot be null");
        throw new RuntimeMBeanException(e, e.getMessage());
      }
    }
    return server.toOpen(call(m, converted));
  }

  /** A call that changes the configuration: setX, createX, destroyX, addX, removeX. */
  private static boolean isChange(Method m) {
    String n = m.getName();
    return (n.startsWith("set") && m.getParameterTypes().length == 1) || n.startsWith("create")
        || n.startsWith("destroy") || ((n.startsWith("add") || n.startsWith("remove"))
            && m.getParameterTypes().length == 1 && BeanType.isBeanInterface(m.getParameterTypes()[0]));
  }

  private void checkWritable(String change) {
    if (server.isReadOnly(node)) {
      UnsupportedOperationException e = new UnsupportedOperationException("Cannot " + change + " on "
          + node.getObjectName() + ": the activated configuration is read only here; change it through the "
          + StandInMBeanServer.Kind.EDIT.getJndiName() + " MBean server");
      throw new RuntimeMBeanException(e, e.getMessage());
    }
  }

  private static String signatureText(String[] signature, int count) {
    if (signature == null) {
      return "(" + count + " arguments)";
    }
    return "(" + String.join(", ", signature) + ")";
  }

  /** The interface method an operation call means: by name, argument count and signature. */
  private Method operation(String name, Object[] args, String[] signature) {
    List<Method> candidates = BeanMBeanInfo.methods(type).get(name);
    if (candidates == null) {
      return null;
    }
    Method byCount = null;
    int sameCount = 0;
    for (Method m : candidates) {
      Class<?>[] types = m.getParameterTypes();
      if (types.length != args.length) {
        continue;
      }
      if (signature != null && signature.length == types.length && matches(types, signature)) {
        return m;
      }
      if (acceptsArguments(types, args)) {
        byCount = m;
        sameCount++;
      }
    }
    return sameCount == 1 ? byCount : null;
  }

  private static boolean matches(Class<?>[] types, String[] signature) {
    for (int i = 0; i < types.length; i++) {
      String s = signature[i];
      if (s == null) {
        return false;
      }
      if (!s.equals(types[i].getName()) && !s.equals(BeanMBeanInfo.openTypeName(types[i]))) {
        return false;
      }
    }
    return true;
  }

  private static boolean acceptsArguments(Class<?>[] types, Object[] args) {
    for (int i = 0; i < types.length; i++) {
      Object a = args[i];
      if (a == null) {
        if (types[i].isPrimitive()) {
          return false;
        }
        continue;
      }
      Class<?> t = wrapper(types[i]);
      if (t.isInstance(a)) {
        continue;
      }
      if (a instanceof ObjectName && BeanType.isBeanInterface(t)) {
        continue;
      }
      if (a instanceof ObjectName[] && t.isArray() && BeanType.isBeanInterface(t.getComponentType())) {
        continue;
      }
      return false;
    }
    return true;
  }

  private static Class<?> wrapper(Class<?> c) {
    if (!c.isPrimitive()) {
      return c;
    }
    if (c == int.class) {
      return Integer.class;
    }
    if (c == long.class) {
      return Long.class;
    }
    if (c == boolean.class) {
      return Boolean.class;
    }
    if (c == double.class) {
      return Double.class;
    }
    if (c == float.class) {
      return Float.class;
    }
    if (c == short.class) {
      return Short.class;
    }
    if (c == byte.class) {
      return Byte.class;
    }
    if (c == char.class) {
      return Character.class;
    }
    return Void.class;
  }

  /** Calls the bean; what it throws comes back wrapped as JMX says (MBeanException, RuntimeMBeanException ...). */
  private Object call(Method m, Object[] args) throws MBeanException, ReflectionException {
    try {
      return m.invoke(target, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      if (cause instanceof RuntimeException) {
        throw new RuntimeMBeanException((RuntimeException) cause, String.valueOf(cause.getMessage()));
      }
      if (cause instanceof Error) {
        throw new RuntimeErrorException((Error) cause, String.valueOf(cause.getMessage()));
      }
      throw new MBeanException((Exception) cause, String.valueOf(cause.getMessage()));
    } catch (IllegalAccessException | IllegalArgumentException e) {
      throw new ReflectionException(e, "Cannot call " + m + ": " + e.getMessage());
    }
  }

  @Override
  public String toString() {
    return "BeanMBean[" + (node != null ? node.getObjectName() : type.getInterface().getName()) + "]";
  }
}
