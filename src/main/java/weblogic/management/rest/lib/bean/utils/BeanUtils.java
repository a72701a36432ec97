package weblogic.management.rest.lib.bean.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.health.HealthState;
import weblogic.management.WebLogicMBean;
import weblogic.management.rest.lib.utils.HealthUtils;

/**
 * Reads beans as REST JSON.
 */
public class BeanUtils {

  /**
   * Key of a bean's path both in written values and in the references InvokeUtils.toJava reads
   * back, so both sides must use the same key.
   */
  public static final String PROP_IDENTITY = "identity";

  /**
   * Puts the JSON of the context's bean into rb: its identity, attributes and references
   * (filtered by the context's query; confidential ones left out), and its self and parent links.
   */
  public static void getBean(InvocationContext ic, RestJsonResponseBody rb) throws Exception {
    JsonFilter.Scope scope = QueryUtils.getPropertiesFilter(ic.request(), ic.query()).newScope();
    rb.setEntity(getBeanJson(ic, scope));
    URI self = PathUtils.getUri(ic);
    rb.addParentResourceLink(getParentUri(ic));
    rb.addSelfResourceLinks(self);
  }

  /** The properties of the context's bean that the scope includes. */
  public static JSONObject getBeanJson(InvocationContext ic, JsonFilter.Scope scope) throws Exception {
    Object bean = ic.bean();
    JSONObject item = new JSONObject();
    // No bean gives an empty object with no identity, not an error.
    if (bean == null) {
      return item;
    }
    if (scope.include(PROP_IDENTITY)) {
      try {
        item.put(PROP_IDENTITY, PathUtils.getReferencedBeanJson(ic));
      } catch (IllegalStateException e) {
        // a bean outside the trees has no identity
      }
    }
    BeanType type = BeanType.getBeanTypeOf(bean);
    for (PropertyType p : type.getProperties()) {
      // Only attributes and references are written. Confidential properties are never written,
      // even when the query names them.
      if (!(p.isAttribute() || p.isReference()) || p.isConfidential() || !scope.include(p.getName())) {
        continue;
      }
      Object value;
      try {
        value = p.getValue(bean);
      } catch (Exception e) {
        // a property the bean cannot report is left out
        continue;
      } catch (LinkageError e) {
        // A getter whose classes cannot be loaded is left out too, so one bad property does not
        // fail the whole bean.
        continue;
      }
      // References become {"identity": [...]} objects; every other value goes through toJson.
      item.put(p.getName(), p.isReference() ? toReferenceJson(ic, value) : toJson(ic, value));
    }
    return item;
  }

  /** The parent link of a bean: its collection, its containing bean, or the version for a root. */
  public static URI getParentUri(InvocationContext ic) throws Exception {
    List<String> path = PathUtils.getBeanPath(ic);
    // A root bean has an empty path, so its parent is the version resource.
    if (path.isEmpty()) {
      return PathUtils.getVersionUri(ic);
    }
    String tree = PathUtils.getTree(ic);
    // Dropping the last segment gives the parent: [servers, s1] gives the collection [servers],
    // and [servers] gives the root [].
    return PathUtils.getTreeRelativeUri(ic.withTree(tree), path.subList(0, path.size() - 1));
  }

  /** A property of the context's bean by its REST name; null when the bean has no such property. */
  public static Object getBeanProperty(InvocationContext ic, String restPropertyName) throws Exception {
    BeanType type = BeanType.getBeanTypeOf(ic.bean());
    // A null bean or an unknown name gives null rather than an exception.
    PropertyType p = (type != null) ? type.getProperty(restPropertyName) : null;
    return (p != null) ? p.getValue(ic.bean()) : null;
  }

  /** The member of a contained collection of the context's bean, or null. */
  public static Object getCollectionChild(InvocationContext ic, String collection, String key) throws Exception {
    BeanType type = BeanType.getBeanTypeOf(ic.bean());
    ContainedBeansType c = (type != null) ? type.getCollection(collection) : null;
    return (c != null) ? c.findChild(ic.bean(), key) : null;
  }

  /** The key of the context's bean in its collection (its name). */
  public static Object getIdentity(InvocationContext ic) throws Exception {
    return getBeanName(ic.bean());
  }

  /** The name of a bean, or null. */
  public static String getBeanName(Object bean) {
    if (bean == null) {
      return null;
    }
    try {
      // WebLogic MBeans answer directly. Other beans need a public no-argument getName, found by
      // reflection.
      if (bean instanceof WebLogicMBean) {
        return ((WebLogicMBean) bean).getName();
      }
      Method m = bean.getClass().getMethod("getName");
      Object name = m.invoke(bean);
      return (name != null) ? name.toString() : null;
    } catch (Exception e) {
      return null;
    }
  }

  /** A reference value: {"identity": [path]} for a bean, an array of them for an array, or null. */
  public static Object toReferenceJson(InvocationContext ic, Object value) throws Exception {
    if (value == null) {
      return JSONObject.NULL;
    }
    // Null members are dropped, so the result can be shorter than the array: [a, null, b] gives
    // two references.
    if (value.getClass().isArray()) {
      JSONArray refs = new JSONArray();
      int n = Array.getLength(value);
      for (int i = 0; i < n; i++) {
        Object ref = Array.get(value, i);
        if (ref != null) {
          refs.put(toReference(ic, ref));
        }
      }
      return refs;
    }
    return toReference(ic, value);
  }

  private static JSONObject toReference(InvocationContext ic, Object bean) throws Exception {
    JSONObject ref = new JSONObject();
    // The context is cloned for the referenced bean, so its path is worked out for that bean and
    // not taken from the current one.
    ref.put(PROP_IDENTITY, PathUtils.getReferencedBeanJson(ic.clone(bean)));
    return ref;
  }

  /** A Java value as JSON. */
  public static Object toJson(InvocationContext ic, Object value) throws Exception {
    if (value == null) {
      return JSONObject.NULL;
    }
    if (value instanceof String || value instanceof Boolean || value instanceof Integer || value instanceof Long
        || value instanceof Short || value instanceof Byte) {
      return value;
    }
    // JSON has no NaN or infinity, so these are written as the strings "NaN", "Infinity" or
    // "-Infinity". Finite values stay numbers.
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      return (Double.isNaN(d) || Double.isInfinite(d)) ? String.valueOf(d) : value;
    }
    // Other numbers, such as BigDecimal, and characters are written as strings, keeping their
    // exact text.
    if (value instanceof Number || value instanceof Character) {
      return value.toString();
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value instanceof Date) {
      // Milliseconds since the epoch, as a number.
      return ((Date) value).getTime();
    }
    if (value instanceof ObjectName) {
      return value.toString();
    }
    if (value instanceof HealthState) {
      return HealthUtils.getHealth((HealthState) value);
    }
    // Beans are tested before throwables, arrays, collections and maps, so a bean is written as a
    // reference and not as its contents.
    if (BeanType.isBean(value)) {
      return toReference(ic, value);
    }
    if (value instanceof Throwable) {
      JSONObject e = new JSONObject();
      Throwable t = (Throwable) value;
      // The class name stands in for a null message, so the object always has a message.
      e.put("message", t.getMessage() != null ? t.getMessage() : t.getClass().getName());
      return e;
    }
    if (value.getClass().isArray()) {
      JSONArray a = new JSONArray();
      int n = Array.getLength(value);
      for (int i = 0; i < n; i++) {
        a.put(toJson(ic, Array.get(value, i)));
      }
      return a;
    }
    if (value instanceof Collection) {
      JSONArray a = new JSONArray();
      for (Object o : (Collection<?>) value) {
        a.put(toJson(ic, o));
      }
      return a;
    }
    if (value instanceof Map) {
      JSONObject o = new JSONObject();
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        // Keys go through String.valueOf: a null key becomes "null", and keys with the same text
        // overwrite each other.
        o.put(String.valueOf(e.getKey()), toJson(ic, e.getValue()));
      }
      return o;
    }
    if (value instanceof JSONObject || value instanceof JSONArray) {
      return value;
    }
    // Any other value is written as its toString.
    return value.toString();
  }
}
