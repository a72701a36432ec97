// Stand-in for the host application server: descriptor beans over parsed deployment descriptors.
// A bean is a java.lang.reflect.Proxy implementing a descriptor interface (weblogic.j2ee.descriptor
// and weblogic.j2ee.descriptor.wl) over one DOM element; its members map to the XML by name:
//   getX()            String/int/long/boolean: text of the child element x (JavaBean name
//                     hyphenated: getResRefName -> <res-ref-name>, getJNDIName -> <jndi-name>),
//                     else the attribute x; getId() is the "id" attribute
//   getX()            bean interface: the child element x (absent: a bean created on first write)
//   getXs()           array (of beans or Strings): every child element x (getEntities -> <entity>)
//   isXSet()          whether the child element x is present
//   setX(v)           sets (creates, or removes for null) the child element x, and reports the change
//   createX(..)       appends an element x (with <name>, and <value>, from the String arguments)
//   lookupX(name)     the child x whose <name> (or first *-name child) has that text
//   destroyX(bean)    removes that child
// Element names are compared without case, '-' or '_'; namespaces are ignored.
package weblogic.deploy.api.model.internal;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import weblogic.descriptor.DescriptorBean;

public final class DescriptorBeans {
  /** Told of every change made through a bean setter. */
  public interface Listener {
    /**
     * @param owner     the element of the bean whose property changed
     * @param childName the (hyphenated) name of the child element that was set
     * @param newValue  the new text, or null when the child was removed
     */
    void changed(Element owner, String childName, String newValue);
  }

  private static final Map<String, String> ROOT_TYPES = new HashMap<String, String>();

  static {
    ROOT_TYPES.put("weblogic-application", "weblogic.j2ee.descriptor.wl.WeblogicApplicationBean");
    ROOT_TYPES.put("weblogic-web-app", "weblogic.j2ee.descriptor.wl.WeblogicWebAppBean");
    ROOT_TYPES.put("weblogic-ejb-jar", "weblogic.j2ee.descriptor.wl.WeblogicEjbJarBean");
    ROOT_TYPES.put("jdbc-data-source", "weblogic.j2ee.descriptor.wl.JDBCDataSourceBean");
    ROOT_TYPES.put("application", "weblogic.j2ee.descriptor.ApplicationBean");
    ROOT_TYPES.put("web-app", "weblogic.j2ee.descriptor.WebAppBean");
    ROOT_TYPES.put("ejb-jar", "weblogic.j2ee.descriptor.EjbJarBean");
  }

  private DescriptorBeans() {
  }

  /** The descriptor interface for a descriptor's root element name; DescriptorBean when unknown. */
  public static Class<?> typeForRoot(String rootName) {
    String type = ROOT_TYPES.get(rootName);
    if (type != null) {
      try {
        return Class.forName(type, false, DescriptorBeans.class.getClassLoader());
      } catch (ClassNotFoundException e) {
        // fall through
      }
    }
    return DescriptorBean.class;
  }

  /** A bean over the root element of a document, of the interface its root element names. */
  public static DescriptorBean forRoot(Element root, Listener listener) {
    return (DescriptorBean) proxy(new Handler(root, null, null, typeForRoot(Xml.localName(root)), listener));
  }

  /**
   * The element behind a bean made here, or null (a bean for an absent child that was never written,
   * or an object not made here).
   */
  public static Element getElement(Object bean) {
    if (bean != null && Proxy.isProxyClass(bean.getClass())) {
      InvocationHandler h = Proxy.getInvocationHandler(bean);
      if (h instanceof Handler) {
        return ((Handler) h).resolve();
      }
    }
    return null;
  }

  private static Object proxy(Handler h) {
    Class<?>[] types = DescriptorBean.class.isAssignableFrom(h.type)
        ? new Class<?>[] {h.type} : new Class<?>[] {h.type, DescriptorBean.class};
    ClassLoader loader = h.type.getClassLoader() != null ? h.type.getClassLoader()
                                                         : DescriptorBeans.class.getClassLoader();
    return Proxy.newProxyInstance(loader, types, h);
  }

  /** Names of the elements an array property reads: "Entities" -> entity, "Servlets" -> servlet. */
  static List<String> singulars(String prop) {
    String n = Xml.norm(prop);
    List<String> result = new ArrayList<String>();
    if (n.endsWith("ies")) {
      result.add(n.substring(0, n.length() - 3) + "y");
    }
    if (n.endsWith("es")) {
      result.add(n.substring(0, n.length() - 2));
    }
    if (n.endsWith("s")) {
      result.add(n.substring(0, n.length() - 1));
    }
    return result;
  }

  /** Child names that identify an entry among its siblings (besides "name"). */
  private static final java.util.Set<String> KEYS = new java.util.HashSet<String>(java.util.Arrays.asList(
      "res-ref-name", "resource-env-ref-name", "ejb-ref-name", "ejb-name", "message-destination-name",
      "message-destination-ref-name", "service-ref-name", "persistence-unit-ref-name", "persistence-context-ref-name",
      "servlet-name", "filter-name", "env-entry-name", "param-name", "role-name", "module-name", "work-manager-name"));

  /**
   * The child that identifies an element among its siblings: "name", else a known reference or
   * entry name (res-ref-name, ejb-name, message-destination-name, ...), else, when the element has
   * siblings of its own name, its first "*-name" child that is not a JNDI name; null if none.
   */
  public static Element keyChild(Element e) {
    Element fallback = null;
    Element known = null;
    for (Element c : Xml.children(e)) {
      String ln = Xml.localName(c);
      if (ln.equals("name")) {
        return c;
      }
      if (known == null && KEYS.contains(ln)) {
        known = c;
      }
      if (fallback == null && ln.endsWith("-name") && !ln.contains("jndi")) {
        fallback = c;
      }
    }
    if (known != null) {
      return known;
    }
    if (fallback != null && e.getParentNode() instanceof Element
        && Xml.children((Element) e.getParentNode(), Xml.localName(e)).size() > 1) {
      return fallback;
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------

  private static final class Handler implements InvocationHandler {
    private Element element;
    private final Handler parent;      // for a bean over an absent child
    private final String childName;    // its property name (JavaBean form)
    final Class<?> type;
    private final Listener listener;

    Handler(Element element, Handler parent, String childName, Class<?> type, Listener listener) {
      this.element = element;
      this.parent = parent;
      this.childName = childName;
      this.type = type;
      this.listener = listener;
    }

    Element resolve() {
      if (element == null && parent != null) {
        Element p = parent.resolve();
        if (p != null) {
          element = first(p, childName);
        }
      }
      return element;
    }

    private Element create() {
      Element e = resolve();
      if (e == null) {
        Element p = parent.create();
        element = Xml.append(p, Xml.hyphenate(childName));
        e = element;
      }
      return e;
    }

    private static Element first(Element parent, String prop) {
      String n = Xml.norm(prop);
      for (Element c : Xml.children(parent)) {
        if (Xml.norm(Xml.localName(c)).equals(n)) {
          return c;
        }
      }
      return null;
    }

    private static List<Element> all(Element parent, String prop) {
      List<Element> result = new ArrayList<Element>();
      if (parent == null) {
        return result;
      }
      List<String> names = singulars(prop);
      for (Element c : Xml.children(parent)) {
        if (names.contains(Xml.norm(Xml.localName(c)))) {
          result.add(c);
        }
      }
      if (result.isEmpty()) {
        String n = Xml.norm(prop);
        for (Element c : Xml.children(parent)) {
          if (Xml.norm(Xml.localName(c)).equals(n)) {
            result.add(c);
          }
        }
      }
      return result;
    }

    private static Attr attribute(Element e, String prop) {
      if (e == null) {
        return null;
      }
      NamedNodeMap attrs = e.getAttributes();
      String n = Xml.norm(prop);
      for (int i = 0; i < attrs.getLength(); i++) {
        Attr a = (Attr) attrs.item(i);
        if (Xml.norm(Xml.localName(a)).equals(n)) {
          return a;
        }
      }
      return null;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      String name = method.getName();
      int argc = args == null ? 0 : args.length;
      Class<?> rt = method.getReturnType();
      if (method.getDeclaringClass() == Object.class) {
        if (name.equals("equals")) {
          Object other = args[0];
          if (other == proxy) {
            return true;
          }
          Element mine = resolve();
          return mine != null && mine == getElement(other);
        }
        if (name.equals("hashCode")) {
          Element mine = resolve();
          return mine != null ? System.identityHashCode(mine) : System.identityHashCode(this);
        }
        return type.getSimpleName() + "<" + (resolve() != null ? Xml.localName(resolve())
                                                                   : Xml.hyphenate(childName) + " (absent)") + ">";
      }
      if (name.equals("getId") && argc == 0 && rt == String.class) {
        Element e = resolve();
        String id = e == null ? null : e.getAttribute("id");
        return id == null || id.length() == 0 ? null : id;
      }
      if (name.startsWith("get") && name.length() > 3 && argc == 0) {
        return read(name.substring(3), rt, method);
      }
      if (name.startsWith("is") && name.length() > 2 && argc == 0
          && (rt == boolean.class || rt == Boolean.class)) {
        String prop = name.substring(2);
        if (prop.endsWith("Set") && prop.length() > 3) {
          String p = prop.substring(0, prop.length() - 3);
          Element e = resolve();
          return e != null && (first(e, p) != null || attribute(e, p) != null);
        }
        return read(prop, rt, method);
      }
      if (name.startsWith("set") && name.length() > 3 && argc == 1) {
        write(name.substring(3), args[0]);
        return null;
      }
      if (name.startsWith("create") && name.length() > 6) {
        return createChild(name.substring(6), args, rt);
      }
      if (name.startsWith("lookup") && name.length() > 6 && argc == 1) {
        return lookup(name.substring(6), String.valueOf(args[0]), rt);
      }
      if (name.startsWith("destroy") && name.length() > 7 && argc == 1) {
        Element e = resolve();
        Element victim = getElement(args[0]);
        if (e != null && victim != null && victim.getParentNode() == e) {
          e.removeChild(victim);
          if (listener != null) {
            listener.changed(e, Xml.localName(victim), null);
          }
        }
        return null;
      }
      // Any member outside the get, is, set, create, lookup and destroy forms fails here. The
      // generated WebLogic descriptor beans implement every member of their interfaces.
      throw new UnsupportedOperationException(type.getSimpleName() + "." + name
          + " is not available on a descriptor read from an archive");
    }

    private Object read(String prop, Class<?> rt, Method method) {
      Element e = resolve();
      if (rt.isArray()) {
        Class<?> ct = rt.getComponentType();
        List<Element> items = all(e, prop);
        Object arr = Array.newInstance(ct, items.size());
        for (int i = 0; i < items.size(); i++) {
          Array.set(arr, i, ct == String.class ? Xml.text(items.get(i))
                                               : proxy(new Handler(items.get(i), null, null, ct, listener)));
        }
        return arr;
      }
      if (rt.isInterface()) {
        Element c = e == null ? null : first(e, prop);
        return proxy(new Handler(c, c == null ? this : null, prop, rt, listener));
      }
      String text = null;
      if (e != null) {
        Element c = first(e, prop);
        if (c != null) {
          text = Xml.text(c);
        } else {
          Attr a = attribute(e, prop);
          text = a == null ? null : a.getValue();
        }
      }
      return convert(text, rt, method);
    }

    private static Object convert(String text, Class<?> rt, Method method) {
      if (rt == String.class || rt == Object.class) {
        return text;
      }
      boolean blank = text == null || text.length() == 0;
      if (rt == boolean.class || rt == Boolean.class) {
        return blank ? (rt == boolean.class ? Boolean.FALSE : null) : Boolean.valueOf(text);
      }
      if (rt == int.class || rt == Integer.class) {
        return blank ? (rt == int.class ? Integer.valueOf(0) : null) : Integer.valueOf(text);
      }
      if (rt == long.class || rt == Long.class) {
        return blank ? (rt == long.class ? Long.valueOf(0L) : null) : Long.valueOf(text);
      }
      throw new UnsupportedOperationException(method.getName() + " returns " + rt.getName());
    }

    private void write(String prop, Object value) {
      String text = value == null ? null : String.valueOf(value);
      Element e = resolve();
      Attr a = e == null ? null : attribute(e, prop);
      if (a != null && first(e, prop) == null) {
        String old = a.getValue();
        if (text == null) {
          e.removeAttributeNode(a);
        } else {
          a.setValue(text);
        }
        if (listener != null && !eq(old, text)) {
          listener.changed(e, "@" + Xml.localName(a), text);
        }
        return;
      }
      if (text == null) {
        Element c = e == null ? null : first(e, prop);
        if (c != null) {
          e.removeChild(c);
          if (listener != null) {
            listener.changed(e, Xml.localName(c), null);
          }
        }
        return;
      }
      e = create();
      Element c = first(e, prop);
      String old = c == null ? null : Xml.text(c);
      if (c == null) {
        c = Xml.append(e, Xml.hyphenate(prop));
      }
      c.setTextContent(text);
      if (listener != null && !eq(old, text)) {
        listener.changed(e, Xml.localName(c), text);
      }
    }

    private static boolean eq(String a, String b) {
      return a == null ? b == null : a.equals(b);
    }

    private Object createChild(String prop, Object[] args, Class<?> rt) {
      Element e = create();
      Element c = Xml.append(e, Xml.hyphenate(prop));
      if (args != null && args.length >= 1 && args[0] != null) {
        Xml.appendText(c, "name", String.valueOf(args[0]));
      }
      if (args != null && args.length >= 2 && args[1] != null) {
        Xml.appendText(c, "value", String.valueOf(args[1]));
      }
      if (listener != null) {
        List<Element> filled = Xml.children(c);
        if (filled.isEmpty()) {
          listener.changed(e, Xml.localName(c), "");
        }
        for (Element f : filled) {
          listener.changed(c, Xml.localName(f), Xml.text(f));
        }
      }
      return rt.isInterface() ? proxy(new Handler(c, null, null, rt, listener)) : null;
    }

    private Object lookup(String prop, String key, Class<?> rt) {
      for (Element c : all(resolve(), prop + "s")) {
        Element k = keyChild(c);
        if (k != null && key.equals(Xml.text(k))) {
          return rt.isInterface() ? proxy(new Handler(c, null, null, rt, listener)) : c;
        }
      }
      return null;
    }
  }
}
