// Stand-in for the host application server: the JMX metadata of the stand-in's beans and service beans,
// reflected from their interfaces: attributes are the getX/isX/setX properties (capitalized names, as
// the getters spell them; bean-typed ones are ObjectName / ObjectName[] over JMX), operations the other
// methods. The interface's fully qualified name is MBeanInfo.getClassName() and the descriptor field
// "interfaceClassName" ("interfaceClassNames" lists every interface of the bean).
package weblogic.management.internal.jmx;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Descriptor;
import javax.management.ImmutableDescriptor;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectName;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.modelmbean.ModelMBeanInfoSupport;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;

import weblogic.management.internal.BeanType;

public final class BeanMBeanInfo {
  /** Descriptor field: the fully qualified name of the bean's (primary) interface. */
  public static final String INTERFACE_CLASS_NAME = "interfaceClassName";

  /** Descriptor field: the fully qualified names of all the interfaces the bean implements (String[]). */
  public static final String INTERFACE_CLASS_NAMES = "interfaceClassNames";

  /** Descriptor field of MBeanTypeService attribute infos: the value a new bean of the type has. */
  public static final String DEFAULT_VALUE = "defaultValue";

  private static final String OBJECT_NAME_TYPE = ObjectName.class.getName();
  private static final String OBJECT_NAME_ARRAY_TYPE = ObjectName[].class.getName();

  private static final Map<BeanType, MBeanInfo> INFOS = new ConcurrentHashMap<>();
  private static final Map<BeanType, Map<String, List<Method>>> METHODS = new ConcurrentHashMap<>();

  private BeanMBeanInfo() {
  }

  /** The MBeanInfo of beans of this type (cached). */
  public static MBeanInfo of(BeanType type) {
    MBeanInfo info = INFOS.get(type);
    if (info == null) {
      info = build(type);
      INFOS.put(type, info);
    }
    return info;
  }

  /** The public instance methods of the type's interfaces by name (a redeclared method once, narrowest result). */
  static Map<String, List<Method>> methods(BeanType type) {
    Map<String, List<Method>> byName = METHODS.get(type);
    if (byName == null) {
      Map<String, Method> bySignature = new LinkedHashMap<>();
      for (Class<?> c : type.getInterfaces()) {
        for (Method m : c.getMethods()) {
          if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
            continue;
          }
          String key = signatureKey(m);
          Method prior = bySignature.get(key);
          if (prior == null || (prior.getReturnType() != m.getReturnType()
              && prior.getReturnType().isAssignableFrom(m.getReturnType()))) {
            bySignature.put(key, m);
          }
        }
      }
      byName = new LinkedHashMap<>();
      for (Method m : bySignature.values()) {
        List<Method> list = byName.get(m.getName());
        if (list == null) {
          list = new ArrayList<>();
          byName.put(m.getName(), list);
        }
        list.add(m);
      }
      METHODS.put(type, byName);
    }
    return byName;
  }

  private static String signatureKey(Method m) {
    StringBuilder sb = new StringBuilder(m.getName()).append('(');
    for (Class<?> p : m.getParameterTypes()) {
      sb.append(p.getName()).append(',');
    }
    return sb.append(')').toString();
  }

  /** The type an attribute, parameter or result has over JMX: ObjectName(s) for beans, else the Java type. */
  static String openTypeName(Class<?> c) {
    if (BeanType.isBeanInterface(c)) {
      return OBJECT_NAME_TYPE;
    }
    if (c.isArray() && BeanType.isBeanInterface(c.getComponentType())) {
      return OBJECT_NAME_ARRAY_TYPE;
    }
    return c.getName();
  }

  /** True for a method that is a property's getter or setter (so an attribute, not an operation). */
  private static boolean isAccessor(BeanType type, Method m) {
    for (BeanType.Property p : type.getProperties().values()) {
      if (sameSignature(m, p.getGetter()) || sameSignature(m, p.getSetter())) {
        return true;
      }
    }
    return isIdentityGetter(m);
  }

  private static boolean isIdentityGetter(Method m) {
    return m.getParameterTypes().length == 0
        && (m.getName().equals("getParent") || m.getName().equals("getObjectName"));
  }

  private static boolean sameSignature(Method a, Method b) {
    return b != null && a.getName().equals(b.getName())
        && java.util.Arrays.equals(a.getParameterTypes(), b.getParameterTypes());
  }

  /** The 0-argument method named name of the type, or null. */
  static Method noArgMethod(BeanType type, String name) {
    List<Method> list = methods(type).get(name);
    if (list != null) {
      for (Method m : list) {
        if (m.getParameterTypes().length == 0) {
          return m;
        }
      }
    }
    return null;
  }

  private static String[] interfaceNames(BeanType type) {
    Class<?>[] interfaces = type.getInterfaces();
    String[] names = new String[interfaces.length];
    for (int i = 0; i < interfaces.length; i++) {
      names[i] = interfaces[i].getName();
    }
    return names;
  }

  private static MBeanInfo build(BeanType type) {
    String className = type.getInterface().getName();
    List<MBeanAttributeInfo> attributes = new ArrayList<>();
    for (BeanType.Property p : type.getProperties().values()) {
      attributes.add(attributeInfo(p));
    }
    if (noArgMethod(type, "getParent") != null) {
      attributes.add(new MBeanAttributeInfo("Parent", OBJECT_NAME_TYPE, "The bean containing this one", true,
          false, false));
    }
    if (noArgMethod(type, "getObjectName") != null) {
      attributes.add(new MBeanAttributeInfo("ObjectName", OBJECT_NAME_TYPE, "The JMX name of this bean", true,
          false, false));
    }
    List<MBeanOperationInfo> operations = new ArrayList<>();
    for (List<Method> list : methods(type).values()) {
      for (Method m : list) {
        if (!isAccessor(type, m)) {
          operations.add(new MBeanOperationInfo(m.getName(), "Operation " + m.getName(), parameters(m),
              openTypeName(m.getReturnType()), MBeanOperationInfo.UNKNOWN));
        }
      }
    }
    Descriptor descriptor = new ImmutableDescriptor(new String[] {INTERFACE_CLASS_NAME, INTERFACE_CLASS_NAMES},
        new Object[] {className, interfaceNames(type)});
    return new MBeanInfo(className, "Bean " + type.getTypeName() + " of the stand-in host server",
        attributes.toArray(new MBeanAttributeInfo[0]), new MBeanConstructorInfo[0],
        operations.toArray(new MBeanOperationInfo[0]), new MBeanNotificationInfo[0], descriptor);
  }

  private static MBeanAttributeInfo attributeInfo(BeanType.Property p) {
    Method getter = p.getGetter();
    boolean isIs = getter != null && getter.getName().startsWith("is");
    String description = "Attribute " + p.getName() + " (" + p.getKind() + ")";
    return new MBeanAttributeInfo(p.getName(), openTypeName(p.getValueType()), description, getter != null,
        p.getSetter() != null, isIs);
  }

  private static MBeanParameterInfo[] parameters(Method m) {
    Class<?>[] types = m.getParameterTypes();
    MBeanParameterInfo[] params = new MBeanParameterInfo[types.length];
    for (int i = 0; i < types.length; i++) {
      // the declared Java type: that is the signature the stand-in's proxies send
      params[i] = new MBeanParameterInfo("p" + i, types[i].getName(), "Parameter " + i);
    }
    return params;
  }

  /**
   * The metadata of a bean interface as the type service gives it: a ModelMBeanInfo whose attribute
   * descriptors carry DEFAULT_VALUE where defaults has a value for the attribute.
   */
  public static ModelMBeanInfo model(Class<?> beanInterface, Map<String, Object> defaults) {
    BeanType type = BeanType.of(beanInterface);
    String className = beanInterface.getName();
    List<ModelMBeanAttributeInfo> attributes = new ArrayList<>();
    for (BeanType.Property p : type.getProperties().values()) {
      DescriptorSupport d = new DescriptorSupport();
      d.setField("name", p.getName());
      d.setField("descriptorType", "attribute");
      d.setField("displayName", p.getName());
      d.setField("javaType", p.getValueType().getName());
      if (defaults != null && defaults.containsKey(p.getName())) {
        d.setField(DEFAULT_VALUE, defaults.get(p.getName()));
      }
      Method getter = p.getGetter();
      boolean isIs = getter != null && getter.getName().startsWith("is");
      attributes.add(new ModelMBeanAttributeInfo(p.getName(), openTypeName(p.getValueType()),
          "Attribute " + p.getName(), getter != null, p.getSetter() != null, isIs, d));
    }
    List<ModelMBeanOperationInfo> operations = new ArrayList<>();
    for (List<Method> list : methods(type).values()) {
      for (Method m : list) {
        if (!isAccessor(type, m)) {
          operations.add(new ModelMBeanOperationInfo(m.getName(), "Operation " + m.getName(), parameters(m),
              openTypeName(m.getReturnType()), ModelMBeanOperationInfo.UNKNOWN));
        }
      }
    }
    DescriptorSupport mbean = new DescriptorSupport();
    mbean.setField("name", type.getTypeName());
    mbean.setField("descriptorType", "mbean");
    mbean.setField("displayName", type.getTypeName());
    mbean.setField(INTERFACE_CLASS_NAME, className);
    mbean.setField(INTERFACE_CLASS_NAMES, interfaceNames(type));
    return new ModelMBeanInfoSupport(className, "Bean type " + type.getTypeName() + " of the stand-in host server",
        attributes.toArray(new ModelMBeanAttributeInfo[0]), new ModelMBeanConstructorInfo[0],
        operations.toArray(new ModelMBeanOperationInfo[0]), new ModelMBeanNotificationInfo[0], mbean);
  }
}
