// Stand-in for the outside library org.glassfish.admin.rest: JSON helpers without checked exceptions.
package org.glassfish.admin.rest.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.composite.CompositeUtil;
import org.glassfish.admin.rest.composite.RestModel;

/**
 * Static JSON helpers. JSONException is rethrown as an unchecked IllegalStateException.
 */
public final class JsonUtil {

  private JsonUtil() {
  }

  /**
   * Stores value under key. A null value is stored as JSON null (the key stays). Collections and
   * arrays become JSON arrays, maps JSON objects, enums their name, models their set properties.
   */
  public static void put(JSONObject o, String key, Object value) {
    try {
      o.put(key, getJsonValue(value));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Appends value (converted as by put) to the array. */
  public static void put(JSONArray a, Object value) {
    a.put(getJsonValue(value));
  }

  /** The JSON form of a Java value, as stored by put. Non-finite numbers become JSON null. */
  public static Object getJsonValue(Object value) {
    if (value == null || value == JSONObject.NULL) {
      return JSONObject.NULL;
    }
    if (value instanceof String || value instanceof Boolean || value instanceof JSONObject
        || value instanceof JSONArray) {
      return value;
    }
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      return (Double.isNaN(d) || Double.isInfinite(d)) ? JSONObject.NULL : value;
    }
    if (value instanceof Number) {
      return value;
    }
    if (value instanceof Character || value instanceof Enum) {
      return value.toString();
    }
    if (value instanceof RestModel) {
      try {
        return CompositeUtil.instance().getJson((RestModel) value, true);
      } catch (JSONException e) {
        throw new IllegalStateException(e);
      }
    }
    if (value instanceof Collection) {
      JSONArray array = new JSONArray();
      for (Object element : (Collection<?>) value) {
        array.put(getJsonValue(element));
      }
      return array;
    }
    if (value.getClass().isArray()) {
      JSONArray array = new JSONArray();
      for (int i = 0; i < Array.getLength(value); i++) {
        array.put(getJsonValue(Array.get(value, i)));
      }
      return array;
    }
    if (value instanceof Map) {
      JSONObject object = new JSONObject();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        put(object, String.valueOf(e.getKey()), e.getValue());
      }
      return object;
    }
    return value;
  }

  /** The value as a string, or null when the key is absent or JSON null. */
  public static String getString(JSONObject o, String key) {
    return getString(o, key, null);
  }

  /** The value as a string, or defaultValue when the key is absent or JSON null. */
  public static String getString(JSONObject o, String key, String defaultValue) {
    if (o == null || key == null || !o.has(key) || o.isNull(key)) {
      return defaultValue;
    }
    return o.opt(key).toString();
  }

  /** The boolean value (true, or the string "true"), false when absent. */
  public static boolean optBoolean(JSONObject o, String key) {
    return o != null && o.optBoolean(key);
  }

  /** The int value, 0 when absent or not a number. */
  public static int optInt(JSONObject o, String key) {
    return (o == null) ? 0 : o.optInt(key);
  }

  /** A deep copy: nested objects and arrays are copied too. */
  public static JSONObject cloneJSONObject(JSONObject o) {
    if (o == null) {
      return null;
    }
    try {
      JSONObject copy = new JSONObject();
      for (Iterator<?> i = o.keys(); i.hasNext();) {
        String key = (String) i.next();
        copy.put(key, cloneValue(o.opt(key)));
      }
      return copy;
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** A deep copy of an array. */
  public static JSONArray cloneJSONArray(JSONArray a) {
    if (a == null) {
      return null;
    }
    JSONArray copy = new JSONArray();
    for (int i = 0; i < a.length(); i++) {
      copy.put(cloneValue(a.opt(i)));
    }
    return copy;
  }

  private static Object cloneValue(Object value) {
    if (value instanceof JSONObject) {
      return cloneJSONObject((JSONObject) value);
    }
    if (value instanceof JSONArray) {
      return cloneJSONArray((JSONArray) value);
    }
    return value;
  }

  /**
   * The JSON of a model's set properties (recursively), or null for a null model. With
   * hideConfidentialProperties the values of Confidential properties are written as null.
   */
  public static JSONObject getJsonForRestModel(RestModel model, boolean hideConfidentialProperties)
      throws JSONException {
    return CompositeUtil.instance().getJson(model, hideConfidentialProperties);
  }
}
