// Stand-in for the host application server: its own server-to-server channel for the changes the admin
// server makes on another server's runtime beans that the REST bean tree does not offer on runtime beans
// (it neither sets their attributes nor destroys their collection members): setX(v) and destroyX(bean) of
// a remote bean (RemoteBeanHandler). Served by the servlet filter of every server (SubjectFilter) at
// <server URL>/management/_host/serverRuntime:
//   POST {"path": [<REST path below serverRuntime>], "set": "<property>", "value": <JSON value>}
//   POST {"path": [...], "destroy": true}
//   POST {"path": [], "set": "state", "value": "<state>"}
// The bean is found through the beans' getters from this server's runtime root, and the change goes
// through the bean's own setter or its parent's destroyer, so its behaviours apply. The last form has no
// setter: it is the life-cycle state the admin server moved this server to (suspend, resume), put on the
// root's State. Answers 200 {} or an error status with {"messages": [{"message": ...}]}. Like every
// change, the call needs the header X-Requested-By, and the Admin role (for the state, as for the
// life-cycle operations, the Operator role does too).
package weblogic.management.internal;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import weblogic.management.internal.domain.StandInDomain;

public final class HostChannel {
  /** Where the channel is served, below the context root. */
  public static final String PATH = "/_host/serverRuntime";

  private static final String ROLE = "Admin";
  private static final String STATE = "state";

  private HostChannel() {
  }

  // ---------------------------------------------------------------- client (the admin server)

  /** Sets a property (REST name) of the bean at path on the server. */
  static void set(String server, List<String> path, String property, Object jsonValue) {
    try {
      send(server, new JSONObject().put("path", new JSONArray(path)).put("set", property).put("value", jsonValue),
          "set " + property + " of " + path);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /** Tells the server the life-cycle state the admin server moved it to. */
  public static void setState(String server, String state) {
    set(server, Collections.<String>emptyList(), STATE, state);
  }

  /** Destroys the collection member at path on the server. */
  static void destroy(String server, List<String> path) {
    try {
      send(server, new JSONObject().put("path", new JSONArray(path)).put("destroy", true), "destroy " + path);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  private static void send(String server, JSONObject body, String what) {
    RemoteCalls.Reply r = RemoteCalls.call(server, "POST", PATH, body);
    if (!r.ok()) {
      throw RemoteCalls.failure(server, what, r);
    }
  }

  // ---------------------------------------------------------------- server (every server)

  /** True for a request to the channel. */
  public static boolean isChannelRequest(HttpServletRequest request) {
    String uri = request.getRequestURI();
    String context = request.getContextPath() == null ? "" : request.getContextPath();
    return uri != null && uri.equals(context + PATH);
  }

  public static void serve(HttpServletRequest request, HttpServletResponse response) throws IOException {
    int status = HttpServletResponse.SC_OK;
    String message = null;
    try {
      if (!"POST".equals(request.getMethod())) {
        status = HttpServletResponse.SC_METHOD_NOT_ALLOWED;
        message = "Only POST is allowed here";
      } else if (request.getHeader("X-Requested-By") == null) {
        status = HttpServletResponse.SC_BAD_REQUEST;
        message = "The header X-Requested-By is missing";
      } else {
        JSONObject body = new JSONObject(RemoteCalls.read(request.getInputStream()));
        JSONArray p = body.getJSONArray("path");
        List<String> path = new ArrayList<>();
        for (int i = 0; i < p.length(); i++) {
          path.add(p.getString(i));
        }
        Object bean = resolve(path);
        boolean state = path.isEmpty() && STATE.equals(body.optString("set"));
        if (!request.isUserInRole(ROLE) && !(state && request.isUserInRole("Operator"))) {
          status = HttpServletResponse.SC_FORBIDDEN;
          message = "User " + request.getRemoteUser() + " may not change runtime beans";
        } else if (bean == null) {
          status = HttpServletResponse.SC_NOT_FOUND;
          message = "No runtime bean at " + path;
        } else if (state) {
          BeanNode.of(bean).put("State", body.getString("value"));
        } else if (body.has("set")) {
          set(bean, body.getString("set"), body.opt("value"));
        } else if (body.optBoolean("destroy", false) && path.size() >= 2) {
          destroy(resolve(path.subList(0, path.size() - 2)), bean);
        } else {
          status = HttpServletResponse.SC_BAD_REQUEST;
          message = "Nothing to do for " + body;
        }
      }
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      status = HttpServletResponse.SC_BAD_REQUEST;
      message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
    } catch (JSONException | IllegalArgumentException | IllegalAccessException e) {
      status = HttpServletResponse.SC_BAD_REQUEST;
      message = e.getMessage();
    }
    response.setStatus(status);
    response.setContentType("application/json");
    response.setCharacterEncoding("UTF-8");
    String text = "{}";
    if (message != null) {
      try {
        text = new JSONObject().put("messages", new JSONArray().put(new JSONObject().put("severity", "FAILURE")
            .put("message", message))).toString();
      } catch (JSONException e) {
        text = "{}";
      }
    }
    response.getWriter().write(text);
  }

  /** The bean at a REST path below this server's runtime root, walked through the getters; null if none. */
  private static Object resolve(List<String> path) throws InvocationTargetException, IllegalAccessException {
    Object bean = StandInDomain.get().getServerRuntime();
    for (int i = 0; i < path.size() && bean != null; i++) {
      BeanType.Property p = property(bean, path.get(i));
      if (p == null || p.getGetter() == null || !p.isContained()) {
        return null;
      }
      Object value = p.getGetter().invoke(bean);
      if (p.getKind() == BeanType.Kind.CHILD) {
        bean = value;
      } else {
        if (++i >= path.size()) {
          return null;
        }
        Object found = null;
        for (int j = 0; value != null && j < Array.getLength(value) && found == null; j++) {
          Object member = Array.get(value, j);
          BeanNode n = BeanNode.of(member);
          if (n != null && n.getName().equals(path.get(i))) {
            found = member;
          }
        }
        bean = found;
      }
    }
    return bean;
  }

  private static BeanType.Property property(Object bean, String restName) {
    BeanNode n = BeanNode.of(bean);
    if (n == null) {
      return null;
    }
    for (BeanType.Property p : n.getType().getProperties().values()) {
      if (RemoteBeanHandler.rest(p.getName()).equals(restName)) {
        return p;
      }
    }
    return null;
  }

  private static void set(Object bean, String restName, Object json)
      throws InvocationTargetException, IllegalAccessException {
    BeanType.Property p = property(bean, restName);
    if (p == null || p.getSetter() == null || p.getKind() != BeanType.Kind.VALUE) {
      throw new IllegalArgumentException(restName + " is not a writable attribute of " + BeanNode.of(bean));
    }
    Method setter = p.getSetter();
    setter.invoke(bean, RemoteBeanHandler.fromJson(json, setter.getParameterTypes()[0]));
  }

  /** Destroys the bean through its parent's destroyX of the collection holding it. */
  private static void destroy(Object parent, Object bean) throws InvocationTargetException, IllegalAccessException {
    BeanNode owner = BeanNode.of(parent);
    BeanNode child = BeanNode.of(bean);
    if (owner == null || child == null) {
      throw new IllegalArgumentException("No collection holds " + child);
    }
    for (Class<?> c : owner.getType().getInterfaces()) {
      for (Method m : c.getMethods()) {
        Class<?>[] params = m.getParameterTypes();
        if (m.getName().startsWith("destroy") && params.length == 1 && params[0].isInstance(bean)) {
          BeanType.Property p = owner.getType().collection(m.getName().substring("destroy".length()), params[0],
              BeanType.Kind.CHILDREN);
          if (p != null && p.getName().equals(child.getParentProperty())) {
            m.invoke(parent, bean);
            return;
          }
        }
      }
    }
    throw new IllegalArgumentException(child + " cannot be destroyed");
  }
}
