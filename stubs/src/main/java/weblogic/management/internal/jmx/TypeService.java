// Stand-in for the host application server: the MBeanTypeService of the edit MBean server. The metadata
// of a bean interface is reflected from it; the "defaultValue" of an attribute is the value a new bean of
// the type has in the stand-in (what its init behaviours put, else the type's zero/false), read from a
// throw-away bean made for the purpose. Runtime types get no defaults (no throw-away runtime beans).
package weblogic.management.internal.jmx;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.modelmbean.ModelMBeanInfo;

import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanTree;
import weblogic.management.internal.BeanType;
import weblogic.management.mbeanservers.MBeanTypeService;

final class TypeService implements MBeanTypeService {
  @Override
  public ModelMBeanInfo getMBeanInfo(String name) {
    Class<?> beanInterface = load(name);
    if (beanInterface == null || !beanInterface.isInterface()) {
      return null;
    }
    return BeanMBeanInfo.model(beanInterface, defaults(beanInterface));
  }

  private static Map<String, Object> defaults(Class<?> beanInterface) {
    Map<String, Object> defaults = new LinkedHashMap<>();
    BeanType type = BeanType.of(beanInterface);
    if (!BeanType.isBeanInterface(beanInterface) || type.isRuntime()) {
      return defaults;
    }
    BeanNode bean;
    try {
      bean = new BeanTree("typeDefaults", null).createRoot("defaults", beanInterface);
    } catch (RuntimeException e) {
      // a type whose beans cannot stand alone: no defaults
      return defaults;
    }
    for (BeanType.Property p : type.getProperties().values()) {
      if (p.getKind() != BeanType.Kind.VALUE || p.getGetter() == null || p.getName().equals("Name")) {
        continue;
      }
      try {
        Object v = bean.get(p.getName());
        if (v != null && !v.getClass().isArray()) {
          defaults.put(p.getName(), v);
        }
      } catch (RuntimeException e) {
        // a computed value that needs the bean's context: no default
      }
    }
    return defaults;
  }

  private static Class<?> load(String name) {
    if (name == null || name.trim().isEmpty()) {
      return null;
    }
    ClassLoader[] loaders = {Thread.currentThread().getContextClassLoader(), TypeService.class.getClassLoader()};
    for (ClassLoader loader : loaders) {
      if (loader == null) {
        continue;
      }
      try {
        return Class.forName(name.trim(), false, loader);
      } catch (ClassNotFoundException | LinkageError e) {
        // try the next loader
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return MBeanTypeService.OBJECT_NAME;
  }
}
