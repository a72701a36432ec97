// Stand-in for the host application server: the invocation handler of every bean proxy of the stand-in
// domain. It answers a call with the bean's behaviours first (BeanBehavior), then by naming convention
// on its BeanNode: getX/isX, setX, array getters, lookupX, createX, destroyX, addX/removeX,
// getName/setName, getParent, getObjectName, equals/hashCode/toString.
package weblogic.management.internal;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.ObjectName;

public final class BeanHandler extends MBeanProxy {
  private final BeanNode node;

  BeanHandler(BeanNode node) {
    this.node = node;
  }

  public BeanNode getNode() {
    return node;
  }

  @Override
  public ObjectName getObjectName() {
    return node.getObjectName();
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    Object[] a = args == null ? new Object[0] : args;
    BeanType.Dispatch d = node.getType().dispatch(method);
    switch (d.op) {
      case EQUALS:
        return a[0] != null && BeanNode.of(a[0]) == node;
      case HASH_CODE:
        return System.identityHashCode(node);
      case TO_STRING:
        return node.toString();
      default:
        break;
    }
    for (BeanBehavior b : node.behaviors()) {
      Object r = b.invoke(node, method, a);
      if (r != BeanBehavior.PASS) {
        return coerce(r, method.getReturnType());
      }
    }
    switch (d.op) {
      case NAME:
        return node.getName();
      case RENAME:
        node.rename((String) a[0]);
        return null;
      case PARENT: {
        BeanNode parent = node.getParent();
        return parent == null ? null : parent.getProxy();
      }
      case OBJECT_NAME:
        return node.getObjectName();
      case GET:
        return coerce(node.get(d.property.getName()), method.getReturnType());
      case SET:
        node.set(d.property.getName(), a[0]);
        return null;
      case LOOKUP: {
        BeanNode child = node.lookupChild(d.property.getName(), (String) a[0]);
        return child == null ? null : child.getProxy();
      }
      case CREATE: {
        Class<?> rt = method.getReturnType();
        Class<?> iface = BeanType.isBeanInterface(rt) && d.property.getBeanType().isAssignableFrom(rt) ? rt
            : d.property.getBeanType();
        BeanNode child = node.createChild(d.property.getName(), (String) a[0], a, iface);
        return rt == void.class ? null : child.getProxy();
      }
      case DESTROY: {
        BeanNode child = BeanNode.of(a[0]);
        if (child == null || child.getParent() != node) {
          // a bean of another copy of the tree: the child of the same name here
          child = a[0] == null ? null : node.lookupChild(d.property.getName(), nameOf(a[0]));
        }
        if (child == null) {
          throw new IllegalArgumentException(
              "No " + d.property.getBeanType().getSimpleName() + " to destroy in " + node.getObjectName());
        }
        node.destroyChild(child);
        return null;
      }
      case ADD: {
        Object[] old = (Object[]) node.get(d.property.getName());
        List<Object> list = new ArrayList<>(Arrays.asList(old));
        if (!contains(list, a[0])) {
          list.add(a[0]);
        }
        node.set(d.property.getName(), toArray(list, d.property.getBeanType()));
        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
      }
      case REMOVE: {
        Object[] old = (Object[]) node.get(d.property.getName());
        List<Object> list = new ArrayList<>();
        BeanNode gone = BeanNode.of(a[0]);
        for (Object o : old) {
          if (BeanNode.of(o) != gone) {
            list.add(o);
          }
        }
        node.set(d.property.getName(), toArray(list, d.property.getBeanType()));
        return method.getReturnType() == boolean.class ? list.size() != old.length : null;
      }
      default:
        throw new UnsupportedOperationException(method.getDeclaringClass().getSimpleName() + "." + method.getName()
            + " is not implemented by the stand-in host server (" + node.getObjectName() + ")");
    }
  }

  private static String nameOf(Object bean) {
    BeanNode n = BeanNode.of(bean);
    if (n != null) {
      return n.getName();
    }
    try {
      return (String) bean.getClass().getMethod("getName").invoke(bean);
    } catch (Exception e) {
      return null;
    }
  }

  private static boolean contains(List<Object> list, Object bean) {
    BeanNode n = BeanNode.of(bean);
    for (Object o : list) {
      if (o == bean || (n != null && BeanNode.of(o) == n)) {
        return true;
      }
    }
    return false;
  }

  private static Object toArray(List<Object> list, Class<?> component) {
    Object array = Array.newInstance(component, list.size());
    for (int i = 0; i < list.size(); i++) {
      Array.set(array, i, list.get(i));
    }
    return array;
  }

  /** Fits a value to a method's declared result: null primitives become 0/false, numbers are widened or narrowed. */
  static Object coerce(Object value, Class<?> type) {
    if (type == void.class) {
      return null;
    }
    if (value == null) {
      return type.isPrimitive() ? BeanNode.zero(type) : null;
    }
    if (value instanceof Number) {
      Number n = (Number) value;
      if (type == int.class || type == Integer.class) {
        return n.intValue();
      }
      if (type == long.class || type == Long.class) {
        return n.longValue();
      }
      if (type == double.class || type == Double.class) {
        return n.doubleValue();
      }
      if (type == float.class || type == Float.class) {
        return n.floatValue();
      }
      if (type == short.class || type == Short.class) {
        return n.shortValue();
      }
      if (type == byte.class || type == Byte.class) {
        return n.byteValue();
      }
    }
    if (type == String.class && !(value instanceof String) && !Proxy.isProxyClass(value.getClass())) {
      return String.valueOf(value);
    }
    return value;
  }
}
