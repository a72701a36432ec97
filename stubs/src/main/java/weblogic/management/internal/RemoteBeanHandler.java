// Stand-in for the host application server: the domain runtime's view of the runtime beans of another
// running server, answered by that server's own process over HTTP (RemoteCalls), through its REST bean
// tree <server URL>/management/weblogic/latest/serverRuntime/<path> (property and collection names
// decapitalized as the tree spells them). A proxy made here implements the bean's interface; each call on it
// becomes a call on the server:
//  - value getter: GET <path>?fields=<property>&links=none, the JSON value converted back to the getter's
//    type (numbers, strings, booleans, HealthState from {"state","reasons"}, arrays, types with a static
//    valueOf(String)); a property the server leaves out throws;
//  - contained child: GET <path>/<child>?fields=name (404: null), a remote proxy; collection: its items'
//    names, remote proxies; lookupX(name): GET <path>/<collection>/<name> (404: null);
//  - createX(name, ...): POST <path>/<collection> with the arguments named as the creator's parameters;
//  - setX(v) and destroyX(bean), which the REST tree does not offer on runtime beans: the stand-in's own
//    channel (HostChannel);
//  - WLDFDataAccessRuntime.retrieveDataRecords: the accessor's search, POST <path>/search {limit, since |
//    fromId, until, query} in JSON, read page by page as the iterator goes, each record rebuilt as a
//    DataRecord in the accessor's column types (getColumns(); an Object column takes the type the record's
//    ATTRTYPE column names);
//  - any other operation: POST <path>/<operation> with the arguments named as its parameters; {"return": v}.
// The remote server's ServerRuntime in the domain runtime tree (LifeCycleBehaviors) answers its getters and
// lookups through here, but for what the domain itself knows of the server (LOCAL). Calls go out as the
// current thread's identity; a server that is down (for the domain) or does not answer throws. ObjectNames
// are the server's own: com.bea:Name=..,Type=..[,<ParentType>=..],Location=<server>; the proxies handed out
// are remembered by ObjectName (for a while) so that the domain runtime MBean server finds them (lookup).
package weblogic.management.internal;

import java.beans.Introspector;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.ObjectName;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import weblogic.diagnostics.accessor.ColumnInfo;
import weblogic.diagnostics.accessor.DataRecord;
import weblogic.health.HealthState;
import weblogic.management.internal.domain.LifeCycleBehaviors;
import weblogic.management.runtime.WLDFDataAccessRuntimeMBean;

public final class RemoteBeanHandler extends MBeanProxy {
  /** The REST bean tree of a server's own runtime beans, below the context root. */
  static final String TREE = "/weblogic/latest/serverRuntime";

  /**
   * Properties of a remote server's ServerRuntime that the domain answers itself: its identity and life
   * cycle state, where it listens, its cluster view, and the runtimes of the deployments the domain runs
   * there (DeploymentBehaviors).
   */
  private static final Set<String> LOCAL = new HashSet<>(Arrays.asList("Name", "Type", "State", "ActivationTime",
      "ListenAddress", "ListenPort", "AdminServer", "AdminServerHost", "AdminServerListenPort", "ClusterMaster",
      "ClusterRuntime", "ApplicationRuntimes", "LibraryRuntimes"));

  /** Records asked for per search call. */
  private static final int PAGE = 1000;
  private static final int MAX_REMEMBERED = 10000;
  private static final Map<ObjectName, Object> REMEMBERED = new ConcurrentHashMap<>();

  private final String server;
  private final List<String> path;
  private final BeanType type;
  private final String name;
  private final Object parent;
  private final boolean root;
  private final ObjectName objectName;
  private final Object proxy;

  /** The context of a remote server's ServerRuntime node (its own proxy stays the node's). */
  private RemoteBeanHandler(BeanNode serverRuntime) {
    this.server = serverRuntime.getName();
    this.path = Collections.emptyList();
    this.type = serverRuntime.getType();
    this.name = serverRuntime.getName();
    BeanNode p = serverRuntime.getParent();
    this.parent = p == null ? null : p.getProxy();
    this.root = true;
    this.objectName = serverRuntime.getObjectName();
    this.proxy = serverRuntime.getProxy();
  }

  private RemoteBeanHandler(RemoteBeanHandler parent, List<String> path, Class<?> iface, String name) {
    this.server = parent.server;
    this.path = Collections.unmodifiableList(new ArrayList<>(path));
    this.type = BeanType.of(iface);
    this.name = name;
    this.parent = parent.proxy;
    this.root = false;
    this.objectName = BeanNode.objectName(name, type, parent.root ? null : parent.type, parent.name, server);
    this.proxy = Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] {iface}, this);
    if (REMEMBERED.size() >= MAX_REMEMBERED) {
      REMEMBERED.clear();
    }
    REMEMBERED.put(objectName, proxy);
  }

  // ---------------------------------------------------------------- entry points

  /**
   * A call on the ServerRuntime of a remote server (a node of the domain runtime tree): getters and
   * lookups the domain does not answer itself go to the server; anything else gives BeanBehavior.PASS.
   */
  public static Object invokeOnServerRuntime(BeanNode serverRuntime, Method method, Object[] args)
      throws Exception {
    BeanType.Dispatch d = serverRuntime.getType().dispatch(method);
    if ((d.op == BeanType.Op.GET || d.op == BeanType.Op.LOOKUP) && !LOCAL.contains(d.property.getName())) {
      return new RemoteBeanHandler(serverRuntime).answer(d, method, args);
    }
    return BeanBehavior.PASS;
  }

  /** The remote bean handed out under this ObjectName, while its server is up; else null. */
  public static Object lookup(ObjectName objectName) {
    Object bean = objectName == null ? null : REMEMBERED.get(objectName);
    RemoteBeanHandler h = of(bean);
    return h != null && LifeCycleBehaviors.isServerUp(h.server) ? bean : null;
  }

  /** A property of a remote bean that its server's REST tree gives beyond its interface (processCpuLoad). */
  public static Object restValue(Object bean, String property, Class<?> valueType) {
    RemoteBeanHandler h = of(bean);
    if (h == null) {
      throw new IllegalArgumentException("Not a bean of another server: " + bean);
    }
    return h.value(property, valueType);
  }

  /** The type of a remote bean, or null for anything else. */
  public static BeanType typeOf(Object bean) {
    RemoteBeanHandler h = of(bean);
    return h == null ? null : h.type;
  }

  /** The ObjectName of a remote bean, or null for anything else. */
  public static ObjectName objectNameOf(Object bean) {
    RemoteBeanHandler h = of(bean);
    return h == null ? null : h.objectName;
  }

  /** Forgets the remote beans of a server (it went down). */
  public static void forget(String server) {
    REMEMBERED.values().removeIf(bean -> server.equals(of(bean).server));
  }

  private static RemoteBeanHandler of(Object bean) {
    if (bean != null && Proxy.isProxyClass(bean.getClass())) {
      InvocationHandler h = Proxy.getInvocationHandler(bean);
      if (h instanceof RemoteBeanHandler) {
        return (RemoteBeanHandler) h;
      }
    }
    return null;
  }

  @Override
  public ObjectName getObjectName() {
    return objectName;
  }

  // ---------------------------------------------------------------- calls

  @Override
  public Object invoke(Object p, Method method, Object[] args) throws Throwable {
    Object[] a = args == null ? new Object[0] : args;
    BeanType.Dispatch d = type.dispatch(method);
    switch (d.op) {
      case EQUALS:
        return a[0] != null && objectName.equals(objectNameOf(a[0]));
      case HASH_CODE:
        return objectName.hashCode();
      case TO_STRING:
        return objectName.toString();
      case NAME:
        return name;
      case PARENT:
        return parent;
      case OBJECT_NAME:
        return objectName;
      default:
        return answer(d, method, a);
    }
  }

  private Object answer(BeanType.Dispatch d, Method method, Object[] a) throws Exception {
    switch (d.op) {
      case GET:
        switch (d.property.getKind()) {
          case CHILD:
            return child(d.property);
          case CHILDREN:
            return children(d.property);
          default:
            return value(d.property.getName(), method.getReturnType());
        }
      case LOOKUP:
        return item(d.property, d.property.getBeanType(), (String) a[0], true);
      case CREATE:
        return create(d.property, method, a);
      case SET:
        HostChannel.set(server, path, rest(d.property.getName()), toJson(a[0]));
        return null;
      case DESTROY:
        destroy(d.property, a[0]);
        return null;
      case OTHER:
        if (type.is(WLDFDataAccessRuntimeMBean.class) && method.getName().equals("retrieveDataRecords")) {
          return records(method, a);
        }
        return operation(method, a);
      default:
        throw new UnsupportedOperationException(method.getDeclaringClass().getSimpleName() + "." + method.getName()
            + " is not available on the remote bean " + objectName);
    }
  }

  /** The REST name of a property (its getter suffix decapitalized). */
  static String rest(String property) {
    return Introspector.decapitalize(property);
  }

  private List<String> below(String... segments) {
    List<String> p = new ArrayList<>(path);
    p.addAll(Arrays.asList(segments));
    return p;
  }

  private RemoteCalls.Reply get(List<String> at, String query) {
    RemoteCalls.Reply r = RemoteCalls.call(server, "GET", TREE + RemoteCalls.path(at) + "?" + query, null);
    if (!r.ok() && r.status != 404) {
      throw RemoteCalls.failure(server, "GET " + at, r);
    }
    return r;
  }

  private JSONObject post(List<String> at, JSONObject body) {
    RemoteCalls.Reply r = RemoteCalls.call(server, "POST", TREE + RemoteCalls.path(at), body);
    if (!r.ok()) {
      throw RemoteCalls.failure(server, "POST " + at, r);
    }
    return r.json != null ? r.json : new JSONObject();
  }

  private Object value(String property, Class<?> valueType) {
    String field = rest(property);
    RemoteCalls.Reply r = get(path, "fields=" + field + "&links=none");
    if (r.status == 404 || r.json == null || !r.json.has(field)) {
      throw new IllegalStateException("Server " + server + " does not report " + property + " of " + objectName
          + (r.status == 404 ? ": the bean is gone" : ""));
    }
    return fromJson(r.json.opt(field), valueType);
  }

  private Object child(BeanType.Property p) {
    return item(p, p.getBeanType(), null, true);
  }

  /** The child at path/<property>[/<name>] (checked: null when the server has none), or its proxy unchecked. */
  private Object item(BeanType.Property p, Class<?> iface, String itemName, boolean check) {
    List<String> at = itemName == null ? below(rest(p.getName())) : below(rest(p.getName()), itemName);
    String n = itemName;
    if (check) {
      RemoteCalls.Reply r = get(at, "fields=name&links=none");
      if (r.status == 404) {
        return null;
      }
      if (n == null) {
        n = r.json == null ? name : r.json.optString("name", name);
      }
    }
    return new RemoteBeanHandler(this, at, iface, n).proxy;
  }

  private Object children(BeanType.Property p) {
    List<String> at = below(rest(p.getName()));
    RemoteCalls.Reply r = get(at, "fields=name&links=none");
    JSONArray items = r.status == 404 || r.json == null ? null : r.json.optJSONArray("items");
    int n = items == null ? 0 : items.length();
    Object array = Array.newInstance(p.getBeanType(), n);
    for (int i = 0; i < n; i++) {
      String itemName = items.optJSONObject(i).optString("name");
      Array.set(array, i, item(p, p.getBeanType(), itemName, false));
    }
    return array;
  }

  private Object create(BeanType.Property p, Method method, Object[] a) throws JSONException {
    JSONObject body = arguments(method, a);
    body.remove(parameterName(method, 0));
    body.put("name", a[0]);
    post(below(rest(p.getName())), body);
    Class<?> rt = method.getReturnType();
    if (rt == void.class) {
      return null;
    }
    Class<?> iface = BeanType.isBeanInterface(rt) && p.getBeanType().isAssignableFrom(rt) ? rt : p.getBeanType();
    return item(p, iface, (String) a[0], false);
  }

  private void destroy(BeanType.Property p, Object bean) {
    RemoteBeanHandler h = of(bean);
    List<String> collection = below(rest(p.getName()));
    List<String> at;
    if (h != null && h.server.equals(server) && h.path.size() == collection.size() + 1
        && h.path.subList(0, collection.size()).equals(collection)) {
      at = h.path;
    } else {
      String n = bean instanceof weblogic.management.WebLogicMBean ? ((weblogic.management.WebLogicMBean) bean).getName()
          : null;
      if (n == null) {
        throw new IllegalArgumentException("No " + p.getBeanType().getSimpleName() + " to destroy in " + objectName);
      }
      at = below(rest(p.getName()), n);
    }
    HostChannel.destroy(server, at);
  }

  private Object operation(Method method, Object[] a) throws Exception {
    JSONObject reply = post(below(method.getName()), arguments(method, a));
    return method.getReturnType() == void.class ? null : fromJson(reply.opt("return"), method.getReturnType());
  }

  /** The arguments as a JSON object, by the method's parameter names (the interfaces are compiled with them). */
  private static JSONObject arguments(Method method, Object[] a) throws JSONException {
    JSONObject body = new JSONObject();
    for (int i = 0; i < a.length; i++) {
      body.put(parameterName(method, i), toJson(a[i]));
    }
    return body;
  }

  private static String parameterName(Method method, int i) {
    Parameter p = method.getParameters()[i];
    if (!p.isNamePresent()) {
      throw new UnsupportedOperationException(method + " was compiled without parameter names");
    }
    return p.getName();
  }

  // ---------------------------------------------------------------- data records

  /** retrieveDataRecords(begin, query), (begin, end, query) or (fromId, toId, end, query). */
  private Iterator<DataRecord> records(Method method, Object[] a) {
    ColumnInfo[] columns = (ColumnInfo[]) value("Columns", ColumnInfo[].class);
    String query = (String) a[a.length - 1];
    if (a.length == 2) {
      return new Records(columns, null, Long.MAX_VALUE, (Long) a[0], Long.MAX_VALUE, query);
    }
    if (a.length == 3) {
      return new Records(columns, null, Long.MAX_VALUE, (Long) a[0], (Long) a[1], query);
    }
    if (a.length == 4) {
      return new Records(columns, (Long) a[0], (Long) a[1], Long.MIN_VALUE, (Long) a[2], query);
    }
    throw new UnsupportedOperationException(method + " is not available on the remote bean " + objectName);
  }

  /** The records of a search, fetched a page at a time: oldest first, as the accessor keeps them. */
  private final class Records implements Iterator<DataRecord> {
    private final ColumnInfo[] columns;
    private final long toId;
    private final long beginTime;
    private final long endTime;
    private final String query;
    private final int idColumn;
    private final int timeColumn;
    private final int attrTypeColumn;
    private final Deque<DataRecord> page = new ArrayDeque<>();
    private Long nextId;
    private boolean done;

    Records(ColumnInfo[] columns, Long fromId, long toId, long beginTime, long endTime, String query) {
      this.columns = columns;
      this.nextId = fromId;
      this.toId = toId;
      this.beginTime = beginTime;
      this.endTime = endTime;
      this.query = query;
      this.idColumn = column("RECORDID");
      this.timeColumn = column("TIMESTAMP");
      this.attrTypeColumn = column("ATTRTYPE");
    }

    private int column(String columnName) {
      for (int i = 0; i < columns.length; i++) {
        if (columns[i].getColumnName().equals(columnName)) {
          return i;
        }
      }
      return -1;
    }

    @Override
    public boolean hasNext() {
      while (page.isEmpty() && !done) {
        fetch();
      }
      return !page.isEmpty();
    }

    @Override
    public DataRecord next() {
      if (!hasNext()) {
        throw new NoSuchElementException();
      }
      return page.removeFirst();
    }

    private void fetch() {
      try {
        JSONObject body = new JSONObject().put("limit", PAGE);
        if (nextId != null) {
          body.put("fromId", nextId.longValue());
        } else if (beginTime > 0) {
          body.put("since", time(beginTime));
        }
        if (endTime != Long.MAX_VALUE) {
          body.put("until", time(endTime));
        }
        if (query != null && !query.trim().isEmpty()) {
          body.put("query", query);
        }
        JSONObject reply = post(below("search"), body);
        JSONArray records = reply.optJSONArray("records");
        int n = records == null ? 0 : records.length();
        for (int i = 0; i < n && !done; i++) {
          DataRecord r = record(records.getJSONObject(i));
          Object id = idColumn < 0 ? null : r.get(idColumn);
          Object time = timeColumn < 0 ? null : r.get(timeColumn);
          if (id instanceof Long && (Long) id >= toId) {
            done = true;
          } else if (!(time instanceof Long) || (Long) time >= beginTime) {
            page.add(r);
          }
        }
        long next = reply.optLong("nextRecordId", -1);
        if (n < PAGE || next < 0 || (nextId != null && next <= nextId)) {
          done = true;
        }
        nextId = next;
      } catch (JSONException e) {
        throw new IllegalStateException("Server " + server + " answered a search of " + objectName
            + " with unexpected JSON: " + e.getMessage(), e);
      }
    }

    private DataRecord record(JSONObject json) {
      Object[] values = new Object[columns.length];
      for (int i = 0; i < columns.length; i++) {
        Object v = json.opt(columns[i].getColumnName());
        values[i] = v == null || v == JSONObject.NULL ? null : columns[i].convert(v);
      }
      // an Object column's value takes the type the record names (harvested data: ATTRTYPE)
      Object attrType = attrTypeColumn < 0 ? null : values[attrTypeColumn];
      for (int i = 0; i < columns.length; i++) {
        if (columns[i].getColumnType() == ColumnInfo.TYPE_OBJECT && values[i] != null && attrType instanceof Integer) {
          try {
            values[i] = new ColumnInfo(columns[i].getColumnName(), (Integer) attrType).convert(values[i]);
          } catch (IllegalArgumentException e) {
            // not of the type named: kept as read
          }
        }
      }
      return new DataRecord(values);
    }
  }

  private static String time(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }

  // ---------------------------------------------------------------- JSON <-> Java

  /** A JSON value of the REST bean tree as a value of the Java type (null: 0/false for primitives). */
  static Object fromJson(Object json, Class<?> type) {
    if (json == null || json == JSONObject.NULL || json == JSONObject.EXPLICIT_NULL) {
      return BeanHandler.coerce(null, type);
    }
    if (type == Object.class || type.isInstance(json) && !(json instanceof Number)) {
      return json;
    }
    if (type == String.class) {
      return json.toString();
    }
    if (type == boolean.class || type == Boolean.class) {
      return json instanceof Boolean ? json : Boolean.valueOf(json.toString().trim());
    }
    if (type == char.class || type == Character.class) {
      String s = json.toString();
      if (s.length() != 1) {
        throw new IllegalArgumentException("Not a character: " + s);
      }
      return s.charAt(0);
    }
    if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
      Number n = json instanceof Number ? (Number) json : number(json.toString().trim());
      return BeanHandler.coerce(n, type);
    }
    if (type == HealthState.class && json instanceof JSONObject) {
      return health((JSONObject) json);
    }
    if (type == Date.class && json instanceof Number) {
      return new Date(((Number) json).longValue());
    }
    if (type.isArray()) {
      JSONArray a = json instanceof JSONArray ? (JSONArray) json : new JSONArray().put(json);
      Object array = Array.newInstance(type.getComponentType(), a.length());
      for (int i = 0; i < a.length(); i++) {
        Array.set(array, i, fromJson(a.opt(i), type.getComponentType()));
      }
      return array;
    }
    try {
      Method valueOf = type.getMethod("valueOf", String.class);
      if (Modifier.isStatic(valueOf.getModifiers()) && type.isAssignableFrom(valueOf.getReturnType())) {
        return valueOf.invoke(null, json.toString());
      }
    } catch (NoSuchMethodException e) {
      // no text form
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("Cannot read " + json + " as " + type.getName() + ": " + e.getCause(), e);
    }
    throw new IllegalArgumentException("Cannot read " + json + " as " + type.getName());
  }

  private static Number number(String s) {
    try {
      if (s.contains(".") || s.contains("e") || s.contains("E") || s.contains("N") || s.contains("I")) {
        return Double.valueOf(s);
      }
      return Long.valueOf(s);
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Not a number: " + s, e);
    }
  }

  /** {"state": "ok|warn|critical|failed|overloaded", "reasons": "a, b"} as a HealthState. */
  private static HealthState health(JSONObject json) {
    String state = json.optString("state", "");
    int code;
    switch (state) {
      case "ok":
        code = HealthState.HEALTH_OK;
        break;
      case "warn":
        code = HealthState.HEALTH_WARN;
        break;
      case "critical":
        code = HealthState.HEALTH_CRITICAL;
        break;
      case "failed":
        code = HealthState.HEALTH_FAILED;
        break;
      case "overloaded":
        code = HealthState.HEALTH_OVERLOADED;
        break;
      default:
        code = -1;
        break;
    }
    String reasons = json.optString("reasons", "").trim();
    return new HealthState(code, reasons.isEmpty() ? new String[0] : reasons.split(", "));
  }

  /** A Java argument as the REST bean tree takes it; a remote bean as its identity (its path). */
  static Object toJson(Object value) throws JSONException {
    if (value == null) {
      return JSONObject.NULL;
    }
    if (value instanceof String || value instanceof Boolean || value instanceof Integer || value instanceof Long
        || value instanceof Short || value instanceof Byte) {
      return value;
    }
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      return Double.isNaN(d) || Double.isInfinite(d) ? String.valueOf(d) : value;
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value instanceof Date) {
      return ((Date) value).getTime();
    }
    RemoteBeanHandler h = of(value);
    if (h != null) {
      return new JSONObject().put("identity", new JSONArray(h.path));
    }
    if (value.getClass().isArray()) {
      JSONArray a = new JSONArray();
      for (int i = 0; i < Array.getLength(value); i++) {
        a.put(toJson(Array.get(value, i)));
      }
      return a;
    }
    return value.toString();
  }

  @Override
  public String toString() {
    return "RemoteBeanHandler[" + objectName + " at " + server + TREE + RemoteCalls.path(path) + "]";
  }
}
