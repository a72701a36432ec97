/*
 * Wraps one reflective Method of a bean interface together with the BeanType that owns it. It
 * exposes the method's name, its parameter and return types, and a new MethodDescriptor on each
 * call. toString renders "<type name>.<method name>".
 */
package weblogic.management.rest.lib.bean.utils;

import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

/**
 * One operation (action) of a bean type.
 */
public class MethodType {

  private final BeanType beanType;
  private final Method method;

  MethodType(BeanType beanType, Method method) {
    this.beanType = beanType;
    this.method = method;
  }

  public String getName() {
    return method.getName();
  }

  public BeanType getBeanType() {
    return beanType;
  }

  public Method getMethod() {
    return method;
  }

  public MethodDescriptor getMethodDescriptor() {
    return new MethodDescriptor(method);
  }

  public Class<?>[] getParameterTypes() {
    return method.getParameterTypes();
  }

  /** The parameter names when the interface was compiled with them, else null. */
  public String[] getParameterNames() {
    Parameter[] params = method.getParameters();
    String[] names = new String[params.length];
    for (int i = 0; i < params.length; i++) {
      // All or nothing: if any parameter lacks a compiled name, null is returned rather than a
      // partial array. A method with no parameters yields an empty array.
      if (!params[i].isNamePresent()) {
        return null;
      }
      names[i] = params[i].getName();
    }
    return names;
  }

  public Class<?> getReturnType() {
    return method.getReturnType();
  }

  @Override
  public String toString() {
    return beanType.getName() + "." + method.getName();
  }
}
