// Stand-in for the host application server: MBeanServerInvocationHandler, the factory of typed proxies of
// MBeans reached through an MBeanServerConnection. A proxy implements the interface(s) the MBean's
// MBeanInfo names (descriptor field "interfaceClassName(s)" or the class name): getX()/isX() read
// attribute X, setX(v) writes it, other methods are operations invoked with the Java signature. Bean
// arguments (proxies, in-process beans) travel as ObjectNames; ObjectName results come back as proxies
// of the MBean's own interface (arrays element-wise, typed to the declared component type); everything
// else passes as is. MBeanException / RuntimeMBeanException / RuntimeErrorException are unwrapped to the
// exception the bean threw.
package weblogic.management.jmx;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.Descriptor;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.WebLogicMBean;
import weblogic.management.internal.MBeanProxy;

public class MBeanServerInvocationHandler implements InvocationHandler {
  private final MBeanServerConnection connection;
  private final ObjectName objectName;

  public MBeanServerInvocationHandler(MBeanServerConnection connection, ObjectName objectName) {
    this.connection = connection;
    this.objectName = objectName;
  }

  public MBeanServerConnection getMBeanServerConnection() {
    return connection;
  }

  public ObjectName getObjectName() {
    return objectName;
  }

  // ---------------------------------------------------------------- statics

  /** The ObjectName behind an MBean proxy (this handler's, or an in-process bean's), or null. */
  public static ObjectName getObjectName(Object object) {
    if (object == null) {
      return null;
    }
    if (Proxy.isProxyClass(object.getClass())) {
      InvocationHandler h = Proxy.getInvocationHandler(object);
      if (h instanceof MBeanServerInvocationHandler) {
        return ((MBeanServerInvocationHandler) h).objectName;
      }
      if (h instanceof MBeanProxy) {
        return ((MBeanProxy) h).getObjectName();
      }
    }
    if (object instanceof WebLogicMBean) {
      return ((WebLogicMBean) object).getObjectName();
    }
    return null;
  }

  /**
   * A proxy of the MBean implementing the interface its MBeanInfo names; the caller casts it. An MBean
   * that is not there, or whose interface cannot be loaded, gives an IllegalArgumentException.
   */
  public static Object newProxyInstance(MBeanServerConnection connection, ObjectName objectName) {
    if (connection == null || objectName == null) {
      throw new IllegalArgumentException("A connection and an ObjectName are needed");
    }
    List<Class<?>> interfaces;
    try {
      interfaces = interfacesOf(connection.getMBeanInfo(objectName));
    } catch (JMException | IOException e) {
      throw new IllegalArgumentException("Cannot make a proxy of " + objectName + ": " + e, e);
    }
    if (interfaces.isEmpty()) {
      throw new IllegalArgumentException("The MBeanInfo of " + objectName + " names no loadable interface");
    }
    return proxy(connection, objectName, interfaces);
  }

  /** A proxy of the MBean: its own interfaces, plus declared when they do not include it. */
  private static Object proxyFor(MBeanServerConnection connection, ObjectName objectName, Class<?> declared) {
    List<Class<?>> interfaces = new ArrayList<>();
    try {
      interfaces.addAll(interfacesOf(connection.getMBeanInfo(objectName)));
    } catch (JMException | IOException | RuntimeException e) {
      // gone or not describable: a proxy of the declared type, whose calls then fail
    }
    boolean covered = false;
    for (Class<?> c : interfaces) {
      covered |= declared.isAssignableFrom(c);
    }
    if (!covered && declared.isInterface()) {
      interfaces.add(declared);
    }
    if (interfaces.isEmpty()) {
      return objectName;
    }
    return proxy(connection, objectName, interfaces);
  }

  private static Object proxy(MBeanServerConnection connection, ObjectName objectName, List<Class<?>> interfaces) {
    InvocationHandler handler = new MBeanServerInvocationHandler(connection, objectName);
    Class<?>[] all = interfaces.toArray(new Class<?>[0]);
    try {
      return Proxy.newProxyInstance(loaderFor(all), all, handler);
    } catch (IllegalArgumentException e) {
      // the interfaces are not all visible from one class loader: the primary one alone
      Class<?> primary = interfaces.get(0);
      return Proxy.newProxyInstance(primary.getClassLoader(), new Class<?>[] {primary}, handler);
    }
  }

  private static ClassLoader loaderFor(Class<?>[] interfaces) {
    ClassLoader loader = interfaces[0].getClassLoader();
    return loader != null ? loader : MBeanServerInvocationHandler.class.getClassLoader();
  }

  private static List<Class<?>> interfacesOf(MBeanInfo info) {
    Set<String> names = new LinkedHashSet<>();
    Descriptor d = info.getDescriptor();
    if (d != null) {
      Object all = d.getFieldValue("interfaceClassNames");
      Object primary = d.getFieldValue("interfaceClassName");
      if (primary instanceof String) {
        names.add((String) primary);
      }
      if (all instanceof String[]) {
        for (String n : (String[]) all) {
          names.add(n);
        }
      }
    }
    if (info.getClassName() != null) {
      names.add(info.getClassName());
    }
    List<Class<?>> interfaces = new ArrayList<>();
    for (String n : names) {
      Class<?> c = load(n);
      if (c != null && c.isInterface() && !interfaces.contains(c)) {
        interfaces.add(c);
      }
    }
    return interfaces;
  }

  private static Class<?> load(String name) {
    ClassLoader[] loaders = {Thread.currentThread().getContextClassLoader(),
        MBeanServerInvocationHandler.class.getClassLoader()};
    for (ClassLoader loader : loaders) {
      if (loader == null) {
        continue;
      }
      try {
        return Class.forName(name, false, loader);
      } catch (ClassNotFoundException | LinkageError e) {
        // try the next loader
      }
    }
    return null;
  }

  // ---------------------------------------------------------------- calls

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    String name = method.getName();
    Class<?>[] types = method.getParameterTypes();
    Object[] a = args == null ? new Object[0] : args;
    if (method.getDeclaringClass() == Object.class) {
      if (name.equals("equals") && types.length == 1) {
        return isSameMBean(a[0]);
      }
      if (name.equals("hashCode") && types.length == 0) {
        return objectName.hashCode();
      }
      if (name.equals("toString") && types.length == 0) {
        return objectName.toString();
      }
      return method.invoke(this, a);
    }
    if (types.length == 0 && name.equals("getObjectName") && method.getReturnType() == ObjectName.class) {
      return objectName;
    }
    try {
      if (types.length == 0 && isGetter(name, method.getReturnType())) {
        String attribute = name.substring(name.startsWith("get") ? 3 : 2);
        Object value;
        try {
          value = connection.getAttribute(objectName, attribute);
        } catch (AttributeNotFoundException e) {
          value = connection.invoke(objectName, name, new Object[0], new String[0]);
        }
        return fromOpen(value, method.getReturnType());
      }
      if (types.length == 1 && name.startsWith("set") && name.length() > 3 && method.getReturnType() == void.class) {
        try {
          connection.setAttribute(objectName, new Attribute(name.substring(3), toOpen(a[0])));
          return null;
        } catch (AttributeNotFoundException e) {
          // not an attribute: an operation named setX
        }
      }
      Object[] params = new Object[types.length];
      String[] signature = new String[types.length];
      for (int i = 0; i < types.length; i++) {
        params[i] = toOpen(a[i]);
        signature[i] = types[i].getName();
      }
      return fromOpen(connection.invoke(objectName, name, params, signature), method.getReturnType());
    } catch (RuntimeMBeanException e) {
      throw cause(e.getTargetException(), e);
    } catch (RuntimeErrorException e) {
      throw cause(e.getTargetError(), e);
    } catch (RuntimeOperationsException e) {
      throw cause(e.getTargetException(), e);
    } catch (MBeanException e) {
      throw declared(cause(e.getTargetException(), e), method);
    } catch (ReflectionException e) {
      throw declared(cause(e.getTargetException(), e), method);
    } catch (JMException | IOException e) {
      throw declared(e, method);
    }
  }

  private static Throwable cause(Throwable target, Throwable wrapper) {
    return target != null ? target : wrapper;
  }

  /** t itself when the method may throw it, else an unchecked wrapper keeping its message. */
  private static Throwable declared(Throwable t, Method method) {
    if (t instanceof RuntimeException || t instanceof Error) {
      return t;
    }
    for (Class<?> c : method.getExceptionTypes()) {
      if (c.isInstance(t)) {
        return t;
      }
    }
    return new UndeclaredThrowableException(t, String.valueOf(t.getMessage()));
  }

  private static boolean isGetter(String name, Class<?> returnType) {
    if (returnType == void.class) {
      return false;
    }
    if (name.startsWith("get") && name.length() > 3) {
      return true;
    }
    return name.startsWith("is") && name.length() > 2 && (returnType == boolean.class || returnType == Boolean.class);
  }

  private boolean isSameMBean(Object other) {
    if (other == null || !Proxy.isProxyClass(other.getClass())) {
      return false;
    }
    InvocationHandler h = Proxy.getInvocationHandler(other);
    if (!(h instanceof MBeanServerInvocationHandler)) {
      return false;
    }
    MBeanServerInvocationHandler o = (MBeanServerInvocationHandler) h;
    return objectName.equals(o.objectName) && connection.equals(o.connection);
  }

  /** An argument as it travels: beans (proxies, in-process beans) as ObjectNames, arrays element-wise. */
  private static Object toOpen(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof Object[] && !(value instanceof ObjectName[])) {
      Object[] array = (Object[]) value;
      Class<?> component = value.getClass().getComponentType();
      boolean beanComponent = isBeanType(component);
      if (!beanComponent && (array.length == 0 || (!component.isInterface() && component != Object.class))) {
        return value;
      }
      ObjectName[] names = new ObjectName[array.length];
      boolean any = false;
      for (int i = 0; i < array.length; i++) {
        if (array[i] != null) {
          names[i] = getObjectName(array[i]);
          if (names[i] == null) {
            return value;
          }
          any = true;
        }
      }
      return beanComponent || any ? names : value;
    }
    ObjectName on = getObjectName(value);
    return on != null ? on : value;
  }

  private static boolean isBeanType(Class<?> c) {
    return c.isInterface() && (WebLogicMBean.class.isAssignableFrom(c) || DescriptorBean.class.isAssignableFrom(c));
  }

  /** A result as the method declares it: ObjectNames become proxies (arrays typed element-wise). */
  private Object fromOpen(Object value, Class<?> type) {
    if (value == null) {
      return type.isPrimitive() && type != void.class ? zero(type) : null;
    }
    if (value instanceof ObjectName && type != ObjectName.class && type.isInterface()) {
      return proxyFor(connection, (ObjectName) value, type);
    }
    if (value instanceof ObjectName[] && type.isArray() && type.getComponentType().isInterface()) {
      ObjectName[] names = (ObjectName[]) value;
      Class<?> component = type.getComponentType();
      Object array = Array.newInstance(component, names.length);
      for (int i = 0; i < names.length; i++) {
        if (names[i] != null) {
          Object element = proxyFor(connection, names[i], component);
          if (component.isInstance(element)) {
            Array.set(array, i, element);
          }
        }
      }
      return array;
    }
    if (value instanceof Number && type.isPrimitive()) {
      return coerce((Number) value, type, value);
    }
    return value;
  }

  private static Object coerce(Number n, Class<?> type, Object value) {
    if (type == int.class) {
      return n.intValue();
    }
    if (type == long.class) {
      return n.longValue();
    }
    if (type == double.class) {
      return n.doubleValue();
    }
    if (type == float.class) {
      return n.floatValue();
    }
    if (type == short.class) {
      return n.shortValue();
    }
    if (type == byte.class) {
      return n.byteValue();
    }
    return value;
  }

  private static Object zero(Class<?> type) {
    if (type == boolean.class) {
      return Boolean.FALSE;
    }
    if (type == char.class) {
      return (char) 0;
    }
    return coerce(0, type, 0);
  }

  @Override
  public String toString() {
    return "MBeanServerInvocationHandler[" + objectName + "]";
  }
}
