// Stand-in for the outside library org.glassfish.admin.rest: makes RestModel instances (proxies) and converts them from and to JSON.
package org.glassfish.admin.rest.composite;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.validation.constraints.NotNull;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.composite.metadata.Confidential;
import org.glassfish.admin.rest.utils.PropertyException;
import org.glassfish.admin.rest.utils.PropertyExceptions;
import org.glassfish.admin.rest.utils.RestTextFormatter;

/**
 * Factory and JSON mapping of RestModel interfaces.
 *
 * A model instance is a java.lang.reflect.Proxy over the interface. Its handler keeps the property
 * values and the set of properties that were set (by a setter, by the source JSON, or by
 * allFieldsSet()). Only set properties are written to JSON. A property is a getXxx()/setXxx(..)
 * pair anywhere in the interface hierarchy, named with the first letter lowered ("getIsLatest" is
 * "isLatest"); annotations found on any declaration of it count.
 */
public final class CompositeUtil {

  private static final CompositeUtil INSTANCE = new CompositeUtil();

  private final ConcurrentMap<Class<?>, ModelType> modelTypes =
      new ConcurrentHashMap<Class<?>, ModelType>();

  private CompositeUtil() {
  }

  public static CompositeUtil instance() {
    return INSTANCE;
  }

  /** Drops the cached property tables, so nothing of the web application's classes is kept. */
  public static void removeWebApp() {
    INSTANCE.modelTypes.clear();
  }

  /** A new model with no property set. */
  public <T> T getModel(Class<T> modelIface) {
    ModelType type = getModelType(modelIface);
    // Each model here is a JDK dynamic proxy whose handler keeps the values in maps, unlike the
    // library, which generates and loads a concrete implementation class for each model interface.
    Object proxy = Proxy.newProxyInstance(modelIface.getClassLoader(),
        new Class<?>[] {modelIface}, new ModelHandler(type));
    return modelIface.cast(proxy);
  }

  /**
   * JSON to model: every property present in the JSON is set (a JSON null sets it to null),
   * unknown keys are ignored, nested models and lists are built recursively. Returns null for a
   * null JSON object. Values that cannot be converted are reported together.
   */
  public <T extends RestModel> T unmarshallClass(Locale locale, Class<T> modelIface,
      JSONObject json) throws PropertyExceptions {
    if (json == null) {
      return null;
    }
    PropertyExceptions errors = new PropertyExceptions();
    T model = readModel(RestTextFormatter.getInstance(locale), modelIface, json, "", errors);
    if (!errors.getPropertyExceptions().isEmpty()) {
      throw errors;
    }
    return model;
  }

  /**
   * Model to JSON: the set properties, recursively. With hideConfidential, the values of
   * Confidential properties are written as null. Returns null for a null model.
   */
  public JSONObject getJson(RestModel model, boolean hideConfidential) throws JSONException {
    if (model == null) {
      return null;
    }
    JSONObject json = new JSONObject();
    ModelHandler handler = handlerOf(model);
    if (handler != null) {
      for (PropertyType p : handler.type.properties.values()) {
        if (handler.set.contains(p.name)) {
          Object value = (hideConfidential && p.confidential) ? null
              : coerce(handler.values.get(p.name), p.type);
          json.put(p.name, toJsonValue(value, hideConfidential));
        }
      }
      return json;
    }
    // A RestModel implemented by a plain class: all properties are read through its getters.
    for (Class<?> iface : allInterfaces(model.getClass())) {
      if (!RestModel.class.isAssignableFrom(iface)) {
        continue;
      }
      for (PropertyType p : getModelType(iface).properties.values()) {
        if (json.has(p.name) || p.getterName == null) {
          continue;
        }
        Object value = null;
        if (!(hideConfidential && p.confidential)) {
          try {
            value = model.getClass().getMethod(p.getterName).invoke(model);
          } catch (Exception e) {
            throw new JSONException(e);
          }
        }
        json.put(p.name, toJsonValue(value, hideConfidential));
      }
    }
    return json;
  }

  /**
   * The NotNull violations of a model: a NotNull property that is unset or null. Nested models
   * (also inside lists) are checked too; their fields are named "outer.inner".
   */
  public List<PropertyException> validate(Locale locale, RestModel model) {
    List<PropertyException> errors = new ArrayList<PropertyException>();
    validate(RestTextFormatter.getInstance(locale), model, "", errors);
    return errors;
  }

  // ---------------------------------------------------------------------------------------------

  private ModelType getModelType(Class<?> modelIface) {
    return modelTypes.computeIfAbsent(modelIface, ModelType::new);
  }

  private static ModelHandler handlerOf(Object model) {
    if (model != null && Proxy.isProxyClass(model.getClass())) {
      InvocationHandler h = Proxy.getInvocationHandler(model);
      if (h instanceof ModelHandler) {
        return (ModelHandler) h;
      }
    }
    return null;
  }

  private <T> T readModel(RestTextFormatter fmt, Class<T> modelIface, JSONObject json,
      String prefix, PropertyExceptions errors) {
    T model = getModel(modelIface);
    ModelHandler handler = handlerOf(model);
    for (PropertyType p : handler.type.properties.values()) {
      if (!json.has(p.name)) {
        continue;
      }
      Object raw = json.isNull(p.name) ? null : json.opt(p.name);
      try {
        handler.values.put(p.name, fromJson(fmt, raw, p.type, p.genericType, prefix + p.name, errors));
        handler.set.add(p.name);
      } catch (PropertyException e) {
        errors.add(e);
      }
    }
    return model;
  }

  private Object fromJson(RestTextFormatter fmt, Object raw, Class<?> type, Type genericType,
      String field, PropertyExceptions errors) throws PropertyException {
    if (raw == null || raw == JSONObject.NULL) {
      return null;
    }
    Class<?> boxed = box(type);
    if (type == String.class) {
      return raw.toString();
    }
    if (Number.class.isAssignableFrom(boxed)) {
      return toNumber(fmt, raw, boxed, field, type.getSimpleName());
    }
    if (boxed == Boolean.class) {
      if (raw instanceof Boolean) {
        return raw;
      }
      if (raw instanceof String
          && ("true".equalsIgnoreCase((String) raw) || "false".equalsIgnoreCase((String) raw))) {
        return Boolean.valueOf((String) raw);
      }
      throw invalid(fmt, field, raw, "boolean");
    }
    if (boxed == Character.class) {
      String s = raw.toString();
      if (s.length() == 1) {
        return s.charAt(0);
      }
      throw invalid(fmt, field, raw, "char");
    }
    if (type.isEnum()) {
      for (Object constant : type.getEnumConstants()) {
        if (((Enum<?>) constant).name().equalsIgnoreCase(raw.toString())) {
          return constant;
        }
      }
      throw invalid(fmt, field, raw, type.getSimpleName());
    }
    if (RestModel.class.isAssignableFrom(type)) {
      if (raw instanceof JSONObject) {
        return readModel(fmt, type, (JSONObject) raw, field + ".", errors);
      }
      throw invalid(fmt, field, raw, "object");
    }
    if (Collection.class.isAssignableFrom(type) || type.isArray()) {
      Type elementGeneric = type.isArray() ? type.getComponentType() : elementType(genericType);
      Class<?> elementClass = rawClass(elementGeneric);
      List<Object> list = new ArrayList<Object>();
      if (raw instanceof JSONArray) {
        JSONArray array = (JSONArray) raw;
        for (int i = 0; i < array.length(); i++) {
          Object element = array.isNull(i) ? null : array.opt(i);
          list.add(fromJson(fmt, element, elementClass, elementGeneric, field, errors));
        }
      } else {
        // A single value where a list is expected is read as a one-element list.
        list.add(fromJson(fmt, raw, elementClass, elementGeneric, field, errors));
      }
      if (type.isArray()) {
        Object array = Array.newInstance(type.getComponentType(), list.size());
        for (int i = 0; i < list.size(); i++) {
          Array.set(array, i, list.get(i));
        }
        return array;
      }
      if (Set.class.isAssignableFrom(type)) {
        return new LinkedHashSet<Object>(list);
      }
      return list;
    }
    if (type.isInstance(raw)) {
      return raw;
    }
    throw invalid(fmt, field, raw, type.getSimpleName());
  }

  private static Object toNumber(RestTextFormatter fmt, Object raw, Class<?> boxed, String field,
      String typeName) throws PropertyException {
    Number n;
    if (raw instanceof Number) {
      n = (Number) raw;
    } else if (raw instanceof String) {
      try {
        n = new BigDecimal(((String) raw).trim());
      } catch (NumberFormatException e) {
        throw invalid(fmt, field, raw, typeName);
      }
    } else {
      throw invalid(fmt, field, raw, typeName);
    }
    return convertNumber(n, boxed);
  }

  private static Object convertNumber(Number n, Class<?> boxed) {
    if (boxed == Integer.class) {
      return n.intValue();
    }
    if (boxed == Long.class) {
      return n.longValue();
    }
    if (boxed == Double.class) {
      return n.doubleValue();
    }
    if (boxed == Float.class) {
      return n.floatValue();
    }
    if (boxed == Short.class) {
      return n.shortValue();
    }
    if (boxed == Byte.class) {
      return n.byteValue();
    }
    if (boxed == BigDecimal.class) {
      return new BigDecimal(n.toString());
    }
    return n;
  }

  private static PropertyException invalid(RestTextFormatter fmt, String field, Object raw,
      String expected) {
    return new PropertyException(field, fmt.msgInvalidValue(field, raw, expected));
  }

  private Object toJsonValue(Object value, boolean hideConfidential) throws JSONException {
    if (value == null) {
      return JSONObject.NULL;
    }
    if (value instanceof RestModel) {
      return getJson((RestModel) value, hideConfidential);
    }
    if (value instanceof Collection) {
      JSONArray array = new JSONArray();
      for (Object element : (Collection<?>) value) {
        array.put(toJsonValue(element, hideConfidential));
      }
      return array;
    }
    if (value.getClass().isArray()) {
      JSONArray array = new JSONArray();
      for (int i = 0; i < Array.getLength(value); i++) {
        array.put(toJsonValue(Array.get(value, i), hideConfidential));
      }
      return array;
    }
    if (value instanceof Map) {
      JSONObject object = new JSONObject();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        object.put(String.valueOf(e.getKey()), toJsonValue(e.getValue(), hideConfidential));
      }
      return object;
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value instanceof Character) {
      return value.toString();
    }
    if ((value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
        || (value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite()))) {
      return JSONObject.NULL;
    }
    return value;
  }

  private void validate(RestTextFormatter fmt, Object model, String prefix,
      List<PropertyException> errors) {
    ModelHandler handler = handlerOf(model);
    if (handler == null) {
      return;
    }
    for (PropertyType p : handler.type.properties.values()) {
      Object value = handler.set.contains(p.name) ? handler.values.get(p.name) : null;
      String field = prefix + p.name;
      // This stub checks only the NotNull annotation, and a primitive property never fails, since
      // it reads as its Java default; the library runs Bean Validation over the model, so other
      // constraints such as size or range go unchecked here.
      if (p.notNull && value == null && !p.type.isPrimitive()) {
        errors.add(new PropertyException(field, fmt.msgMissingRequiredField(field)));
      } else if (value instanceof RestModel) {
        validate(fmt, value, field + ".", errors);
      } else if (value instanceof Collection) {
        for (Object element : (Collection<?>) value) {
          validate(fmt, element, field + ".", errors);
        }
      }
    }
  }

  // ---------------------------------------------------------------------------------------------

  private static Class<?> box(Class<?> type) {
    if (!type.isPrimitive()) {
      return type;
    }
    if (type == int.class) {
      return Integer.class;
    }
    if (type == long.class) {
      return Long.class;
    }
    if (type == boolean.class) {
      return Boolean.class;
    }
    if (type == double.class) {
      return Double.class;
    }
    if (type == float.class) {
      return Float.class;
    }
    if (type == short.class) {
      return Short.class;
    }
    if (type == byte.class) {
      return Byte.class;
    }
    if (type == char.class) {
      return Character.class;
    }
    return Void.class;
  }

  /** The value as the given (getter) type: Java defaults for unset primitives, numbers converted. */
  private static Object coerce(Object value, Class<?> type) {
    if (value == null) {
      if (!type.isPrimitive() || type == void.class) {
        return null;
      }
      if (type == boolean.class) {
        return Boolean.FALSE;
      }
      if (type == char.class) {
        return Character.valueOf('\0');
      }
      return convertNumber(0, box(type));
    }
    Class<?> boxed = box(type);
    if (!boxed.isInstance(value) && value instanceof Number && Number.class.isAssignableFrom(boxed)) {
      return convertNumber((Number) value, boxed);
    }
    return value;
  }

  private static Type elementType(Type collectionType) {
    if (collectionType instanceof ParameterizedType) {
      Type[] args = ((ParameterizedType) collectionType).getActualTypeArguments();
      if (args.length == 1) {
        return args[0];
      }
    }
    return Object.class;
  }

  private static Class<?> rawClass(Type type) {
    if (type instanceof Class) {
      return (Class<?>) type;
    }
    if (type instanceof ParameterizedType) {
      return rawClass(((ParameterizedType) type).getRawType());
    }
    if (type instanceof WildcardType) {
      Type[] upper = ((WildcardType) type).getUpperBounds();
      return upper.length > 0 ? rawClass(upper[0]) : Object.class;
    }
    return Object.class;
  }

  private static List<Class<?>> allInterfaces(Class<?> start) {
    List<Class<?>> result = new ArrayList<Class<?>>();
    Set<Class<?>> seen = new HashSet<Class<?>>();
    Deque<Class<?>> queue = new ArrayDeque<Class<?>>();
    if (start.isInterface()) {
      queue.add(start);
    } else {
      for (Class<?> c = start; c != null; c = c.getSuperclass()) {
        for (Class<?> i : c.getInterfaces()) {
          queue.add(i);
        }
      }
    }
    while (!queue.isEmpty()) {
      Class<?> c = queue.removeFirst();
      if (seen.add(c)) {
        result.add(c);
        for (Class<?> i : c.getInterfaces()) {
          queue.addLast(i);
        }
      }
    }
    return result;
  }

  private static String propertyName(String suffix) {
    return Character.toLowerCase(suffix.charAt(0)) + suffix.substring(1);
  }

  /** The property table of one model interface. */
  private static final class ModelType {
    private final Map<String, PropertyType> properties = new LinkedHashMap<String, PropertyType>();
    private final Map<String, PropertyType> getters = new HashMap<String, PropertyType>();
    private final Map<String, PropertyType> setters = new HashMap<String, PropertyType>();

    private ModelType(Class<?> iface) {
      if (!iface.isInterface() || !RestModel.class.isAssignableFrom(iface)) {
        throw new IllegalArgumentException(iface.getName() + " is not a RestModel interface");
      }
      // The interface itself comes first, so its (most specific) declarations give the types.
      for (Class<?> c : allInterfaces(iface)) {
        for (Method m : c.getDeclaredMethods()) {
          if (Modifier.isStatic(m.getModifiers()) || m.isDefault() || m.isSynthetic()) {
            continue;
          }
          String name = m.getName();
          int argc = m.getParameterTypes().length;
          if (name.length() > 3 && name.startsWith("get") && argc == 0
              && m.getReturnType() != void.class) {
            PropertyType p = property(propertyName(name.substring(3)));
            p.fromGetter(m);
            getters.put(name, p);
          } else if (name.length() > 3 && name.startsWith("set") && argc == 1) {
            PropertyType p = property(propertyName(name.substring(3)));
            p.fromSetter(m);
            setters.put(name, p);
          }
        }
      }
    }

    private PropertyType property(String name) {
      PropertyType p = properties.get(name);
      if (p == null) {
        p = new PropertyType(name);
        properties.put(name, p);
      }
      return p;
    }
  }

  /** One property: its type and the annotations found on any of its declarations. */
  private static final class PropertyType {
    private final String name;
    private Class<?> type;
    private Type genericType;
    private boolean typeFromGetter;
    private String getterName;
    private boolean confidential;
    private boolean notNull;

    private PropertyType(String name) {
      this.name = name;
    }

    private void fromGetter(Method m) {
      if (!typeFromGetter) {
        type = m.getReturnType();
        genericType = m.getGenericReturnType();
        typeFromGetter = true;
        getterName = m.getName();
      }
      annotations(m);
    }

    private void fromSetter(Method m) {
      if (type == null) {
        type = m.getParameterTypes()[0];
        genericType = m.getGenericParameterTypes()[0];
      }
      annotations(m);
    }

    private void annotations(Method m) {
      confidential |= m.isAnnotationPresent(Confidential.class);
      notNull |= m.isAnnotationPresent(NotNull.class);
    }
  }

  /** The state of one model instance. */
  private static final class ModelHandler implements InvocationHandler {
    private final ModelType type;
    private final Map<String, Object> values =
        Collections.synchronizedMap(new HashMap<String, Object>());
    private final Set<String> set = Collections.synchronizedSet(new HashSet<String>());

    private ModelHandler(ModelType type) {
      this.type = type;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String name = method.getName();
      int argc = (args == null) ? 0 : args.length;
      if (method.getDeclaringClass() == Object.class) {
        if ("equals".equals(name)) {
          return proxy == args[0];
        }
        if ("hashCode".equals(name)) {
          return System.identityHashCode(proxy);
        }
        if ("toString".equals(name)) {
          return String.valueOf(INSTANCE.getJson((RestModel) proxy, true));
        }
        throw new UnsupportedOperationException(name);
      }
      if (argc == 0 && "allFieldsSet".equals(name)) {
        set.addAll(type.properties.keySet());
        return null;
      }
      if (argc == 0) {
        PropertyType p = type.getters.get(name);
        if (p != null) {
          return coerce(values.get(p.name), method.getReturnType());
        }
      } else if (argc == 1) {
        PropertyType p = type.setters.get(name);
        if (p != null) {
          values.put(p.name, args[0]);
          set.add(p.name);
          return null;
        }
      }
      throw new UnsupportedOperationException(
          "Not a property accessor of a RestModel: " + method);
    }
  }
}
