/*
 * Converts posted JSON into the Java values that bean methods take, and calls those methods on the
 * context's bean. toJava picks a branch by the target type: scalars directly, arrays by recursing
 * per element, and bean references by resolving an identity path in the context's tree with
 * PathUtils.findBean. number turns numeric strings into a Number for the numeric branches. isNull
 * treats both Jettison null markers like a missing value. Each conversion failure surfaces as
 * IllegalArgumentException, which callers such as CollectionChildBeanCreator wrap in a message
 * naming the property.
 */
package weblogic.management.rest.lib.bean.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Properties;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Calls bean methods, and converts JSON values to the Java values they take.
 */
public class InvokeUtils {

  /** Calls m on the context's bean; an exception the method throws is thrown as it is. */
  public static Object invoke(InvocationContext ic, Method m, Object[] args) throws Exception {
    // Null args become an empty array, so a no-argument method can be called with null.
    return PropertyType.invoke(m, ic.bean(), (args != null) ? args : new Object[0]);
  }

  /**
   * A JSON value as a value of the Java type: strings, numbers, booleans, enums, arrays, Properties
   * (from an object) and bean references ({"identity": [...]}, resolved in the context's tree).
   * Throws IllegalArgumentException when the value does not fit.
   */
  public static Object toJava(InvocationContext ic, Class<?> type, Object json) throws Exception {
    if (isNull(json)) {
      // Primitives cannot hold null, so a null for an int or boolean parameter is an error;
      // wrapper and object types get null.
      if (type.isPrimitive()) {
        throw new IllegalArgumentException("null");
      }
      return null;
    }
    if (type == String.class) {
      return (json instanceof String) ? json : json.toString();
    }
    if (type == boolean.class || type == Boolean.class) {
      if (json instanceof Boolean) {
        return json;
      }
      String s = json.toString();
      // Only "true" or "false" are accepted, in any case; "yes" or 1 throws.
      if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
        return Boolean.valueOf(s);
      }
      throw new IllegalArgumentException(s);
    }
    if (type == int.class || type == Integer.class) {
      // Narrowed with intValue, so 3.7 becomes 3 without an error.
      return Integer.valueOf(number(json).intValue());
    }
    if (type == long.class || type == Long.class) {
      return Long.valueOf(number(json).longValue());
    }
    if (type == double.class || type == Double.class) {
      return Double.valueOf(number(json).doubleValue());
    }
    if (type == float.class || type == Float.class) {
      return Float.valueOf(number(json).floatValue());
    }
    if (type == short.class || type == Short.class) {
      return Short.valueOf(number(json).shortValue());
    }
    if (type == byte.class || type == Byte.class) {
      return Byte.valueOf(number(json).byteValue());
    }
    if (type == char.class || type == Character.class) {
      String s = json.toString();
      // Exactly one character is required: "" and "ab" both throw.
      if (s.length() != 1) {
        throw new IllegalArgumentException(s);
      }
      return Character.valueOf(s.charAt(0));
    }
    if (type.isEnum()) {
      for (Object constant : type.getEnumConstants()) {
        // The name must match the constant name exactly, case included.
        if (((Enum<?>) constant).name().equals(json.toString())) {
          return constant;
        }
      }
      throw new IllegalArgumentException(json.toString());
    }
    if (type.isArray()) {
      JSONArray a;
      if (json instanceof JSONArray) {
        a = (JSONArray) json;
      } else {
        // A single value posted for an array type becomes a one-element array, e.g. "x" for
        // String[] gives ["x"].
        a = new JSONArray();
        a.put(json);
      }
      Object array = Array.newInstance(type.getComponentType(), a.length());
      for (int i = 0; i < a.length(); i++) {
        Array.set(array, i, toJava(ic, type.getComponentType(), a.opt(i)));
      }
      return array;
    }
    if (type == Properties.class && json instanceof JSONObject) {
      Properties props = new Properties();
      JSONObject o = (JSONObject) json;
      for (Iterator<?> i = o.keys(); i.hasNext();) {
        String key = (String) i.next();
        Object v = o.opt(key);
        // Null entries are dropped, since Properties cannot store null values.
        if (!isNull(v)) {
          props.setProperty(key, v.toString());
        }
      }
      return props;
    }
    if (BeanType.isBeanInterface(type)) {
      // Accepts the {"identity": [...]} form that BeanUtils writes, or the bare path array.
      JSONArray identity = null;
      if (json instanceof JSONObject) {
        identity = ((JSONObject) json).optJSONArray(BeanUtils.PROP_IDENTITY);
      } else if (json instanceof JSONArray) {
        identity = (JSONArray) json;
      }
      if (identity == null) {
        throw new IllegalArgumentException(json.toString());
      }
      Object bean = PathUtils.findBean(ic, identity);
      // A path that resolves to nothing, or to a bean of another interface, is rejected.
      if (bean == null || !type.isInstance(bean)) {
        throw new IllegalArgumentException(identity.toString());
      }
      return bean;
    }
    if (type == Object.class) {
      // An Object parameter receives the JSON value unchanged.
      return json;
    }
    if (type.isInstance(json)) {
      return json;
    }
    throw new IllegalArgumentException(json.toString());
  }

  /** True for a missing value and for JSON null (as parsed or as written). */
  public static boolean isNull(Object json) {
    return json == null || json == JSONObject.NULL || json == JSONObject.EXPLICIT_NULL;
  }

  private static Number number(Object json) {
    if (json instanceof Number) {
      return (Number) json;
    }
    String s = json.toString().trim();
    try {
      // A point or exponent parses as Double, anything else as Long: "12" gives 12L, "1.5e3" gives
      // 1500.0, and "abc" throws IllegalArgumentException.
      if (s.contains(".") || s.contains("e") || s.contains("E")) {
        return Double.valueOf(s);
      }
      return Long.valueOf(s);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException(s);
    }
  }
}
