// Stand-in for the host application server: a deployment plan (plan.xml). It lists the modules of
// the application with their descriptors and records configuration changes as variables assigned to
// descriptor paths:
//   <deployment-plan>
//     <application-name>shop.war</application-name>
//     <variable-definition>
//       <variable><name>ResourceDescription_jdbc_orders_JndiName</name><value>jdbc/ordersDS</value></variable>
//     </variable-definition>
//     <module-override>
//       <module-name>shop.war</module-name><module-type>war</module-type>
//       <module-descriptor external="true">
//         <root-element>weblogic-web-app</root-element><uri>WEB-INF/weblogic.xml</uri>
//         <variable-assignment>
//           <name>ResourceDescription_jdbc_orders_JndiName</name>
//           <xpath>/weblogic-web-app/resource-description/[res-ref-name="jdbc/orders"]/jndi-name</xpath>
//         </variable-assignment>
//       </module-descriptor>
//       <module-descriptor external="false"><root-element>web-app</root-element><uri>WEB-INF/web.xml</uri></module-descriptor>
//     </module-override>
//     <config-root>/path/to/plan</config-root>
//   </deployment-plan>
// A path step [key="value"] picks, among the elements named by the step before it, the one whose
// key child has that text (created when missing); "@name" as last step is an attribute. A variable
// without <value> removes what its path names.
package weblogic.deploy.api.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.deploy.model.DDBeanRoot;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import weblogic.deploy.api.model.internal.DDBeanRootImpl;
import weblogic.deploy.api.model.internal.DescriptorBeans;
import weblogic.deploy.api.model.internal.Xml;

final class DeploymentPlan {
  static final class Descriptor {
    String rootElement;
    String uri;
    boolean external;
    final Map<String, String> assignments = new LinkedHashMap<String, String>(); // xpath -> variable
  }

  static final class ModuleOverride {
    String moduleName;
    String moduleType;
    final List<Descriptor> descriptors = new ArrayList<Descriptor>();

    Descriptor descriptor(String uri) {
      for (Descriptor d : descriptors) {
        if (uri.equals(d.uri)) {
          return d;
        }
      }
      return null;
    }
  }

  private String applicationName;
  private final Map<String, String> variables = new LinkedHashMap<String, String>();
  private final List<ModuleOverride> overrides = new ArrayList<ModuleOverride>();

  static DeploymentPlan load(File file) throws IOException {
    InputStream in = new FileInputStream(file);
    Document doc;
    try {
      doc = Xml.parse(in, file.getPath());
    } finally {
      in.close();
    }
    Element root = doc.getDocumentElement();
    if (!"deployment-plan".equals(Xml.localName(root))) {
      throw new IllegalArgumentException(file + " is not a deployment plan (root element <"
          + Xml.localName(root) + ">)");
    }
    DeploymentPlan plan = new DeploymentPlan();
    plan.applicationName = Xml.childText(root, "application-name");
    for (Element defs : Xml.children(root, "variable-definition")) {
      for (Element v : Xml.children(defs, "variable")) {
        String name = Xml.childText(v, "name");
        if (name != null) {
          Element value = Xml.child(v, "value");
          boolean nil = value != null && "true".equals(value.getAttributeNS(
              "http://www.w3.org/2001/XMLSchema-instance", "nil"));
          plan.variables.put(name, value == null || nil ? null : value.getTextContent());
        }
      }
    }
    for (Element mo : Xml.children(root, "module-override")) {
      ModuleOverride o = new ModuleOverride();
      o.moduleName = Xml.childText(mo, "module-name");
      o.moduleType = Xml.childText(mo, "module-type");
      for (Element md : Xml.children(mo, "module-descriptor")) {
        Descriptor d = new Descriptor();
        d.external = "true".equals(md.getAttribute("external"));
        d.rootElement = Xml.childText(md, "root-element");
        d.uri = Xml.childText(md, "uri");
        for (Element va : Xml.children(md, "variable-assignment")) {
          String name = Xml.childText(va, "name");
          String xpath = Xml.childText(va, "xpath");
          if (name != null && xpath != null) {
            d.assignments.put(xpath, name);
          }
        }
        if (d.uri != null) {
          o.descriptors.add(d);
        }
      }
      if (o.moduleName != null) {
        plan.overrides.add(o);
      }
    }
    return plan;
  }

  /** Applies the plan's assignments to the module configurations they name. */
  void apply(List<ModuleConfiguration> configs, ModuleInfo rootModule) {
    for (ModuleOverride o : overrides) {
      ModuleConfiguration mc = find(configs, o.moduleName);
      if (mc == null && configs.size() > 0 && o.moduleType != null
          && o.moduleType.equalsIgnoreCase(rootModule.getType().toString()) && isRootOverride(o, rootModule)) {
        mc = find(configs, rootModule.getName()); // the application was renamed since the plan was made
      }
      if (mc == null) {
        continue;
      }
      Descriptor d = o.descriptor(mc.uri);
      if (d == null) {
        continue;
      }
      for (Map.Entry<String, String> a : d.assignments.entrySet()) {
        if (variables.containsKey(a.getValue())) {
          assign(mc.root.getDocument(), a.getKey(), variables.get(a.getValue()));
        }
      }
    }
  }

  private boolean isRootOverride(ModuleOverride o, ModuleInfo rootModule) {
    for (ModuleInfo m : rootModule.getAllModules()) {
      if (m.getName().equals(o.moduleName)) {
        return false;
      }
    }
    return o == firstOverrideOfType(o.moduleType);
  }

  private ModuleOverride firstOverrideOfType(String type) {
    for (ModuleOverride o : overrides) {
      if (type.equalsIgnoreCase(o.moduleType)) {
        return o;
      }
    }
    return null;
  }

  private static ModuleConfiguration find(List<ModuleConfiguration> configs, String name) {
    for (ModuleConfiguration mc : configs) {
      if (mc.moduleName().equals(name)) {
        return mc;
      }
    }
    return null;
  }

  /** Records a change made through a configuration's descriptor bean as a variable assignment. */
  synchronized void record(ModuleConfiguration mc, Element owner, String child, String value) {
    ModuleOverride o = override(mc.moduleName(), mc.moduleType().toString());
    Descriptor d = descriptor(o, mc);
    String xpath = xpath(owner, child);
    String name = d.assignments.get(xpath);
    if (name == null) {
      name = variableName(xpath);
      d.assignments.put(xpath, name);
    }
    variables.put(name, value);
  }

  private ModuleOverride override(String moduleName, String moduleType) {
    for (ModuleOverride o : overrides) {
      if (o.moduleName.equals(moduleName)) {
        if (o.moduleType == null) {
          o.moduleType = moduleType;
        }
        return o;
      }
    }
    ModuleOverride o = new ModuleOverride();
    o.moduleName = moduleName;
    o.moduleType = moduleType;
    overrides.add(o);
    return o;
  }

  private static Descriptor descriptor(ModuleOverride o, String rootElement, String uri, boolean external) {
    Descriptor d = o.descriptor(uri);
    if (d == null) {
      d = new Descriptor();
      d.uri = uri;
      o.descriptors.add(d);
    }
    d.rootElement = rootElement;
    d.external = external;
    return d;
  }

  private static Descriptor descriptor(ModuleOverride o, ModuleConfiguration mc) {
    return descriptor(o, mc.root.getRootElementName(), mc.uri, mc.root.isExternal());
  }

  /** The plan as a document: every module of the application, with its descriptors. */
  synchronized Document toDocument(ModuleInfo rootModule, List<ModuleConfiguration> configs, File configRoot) {
    for (ModuleInfo m : rootModule.getAllModules()) {
      ModuleOverride o = override(m.getName(), m.getType().toString());
      for (ModuleConfiguration mc : configs) {
        if (mc.module == m) {
          descriptor(o, mc);
        }
      }
      DDBeanRoot std = m.getDeployableObject().getDDBeanRoot();
      if (std != null && !mc(configs, m, std.getFilename())) {
        descriptor(o, ((DDBeanRootImpl) std).getRootElementName(), std.getFilename(), false);
      }
    }
    // modules in application order (the top-level unit first), then any the application no longer has
    final List<String> order = new ArrayList<String>();
    for (ModuleInfo m : rootModule.getAllModules()) {
      order.add(m.getName());
    }
    java.util.Collections.sort(overrides, (x, y) -> Integer.compare(rank(order, x), rank(order, y)));
    // The plan root is created with no namespace, while the plans the server itself writes declare
    // the deployment-plan schema namespace on <deployment-plan>.
    Document doc = Xml.newDocument("deployment-plan", null);
    Element root = doc.getDocumentElement();
    Xml.appendText(root, "application-name", applicationName != null ? applicationName : rootModule.getName());
    Element defs = Xml.append(root, "variable-definition");
    for (Map.Entry<String, String> v : variables.entrySet()) {
      Element var = Xml.append(defs, "variable");
      Xml.appendText(var, "name", v.getKey());
      if (v.getValue() != null) {
        Xml.appendText(var, "value", v.getValue());
      }
    }
    for (ModuleOverride o : overrides) {
      Element mo = Xml.append(root, "module-override");
      Xml.appendText(mo, "module-name", o.moduleName);
      if (o.moduleType != null) {
        Xml.appendText(mo, "module-type", o.moduleType);
      }
      for (Descriptor d : o.descriptors) {
        Element md = Xml.append(mo, "module-descriptor");
        md.setAttribute("external", String.valueOf(d.external));
        if (d.rootElement != null) {
          Xml.appendText(md, "root-element", d.rootElement);
        }
        Xml.appendText(md, "uri", d.uri);
        for (Map.Entry<String, String> a : d.assignments.entrySet()) {
          Element va = Xml.append(md, "variable-assignment");
          Xml.appendText(va, "name", a.getValue());
          Xml.appendText(va, "xpath", a.getKey());
        }
      }
    }
    if (configRoot != null) {
      Xml.appendText(root, "config-root", configRoot.getAbsolutePath());
    }
    return doc;
  }

  private static int rank(List<String> order, ModuleOverride o) {
    int i = order.indexOf(o.moduleName);
    return i < 0 ? order.size() : i;
  }

  private static boolean mc(List<ModuleConfiguration> configs, ModuleInfo m, String uri) {
    for (ModuleConfiguration mc : configs) {
      if (mc.module == m && mc.uri.equals(uri)) {
        return true;
      }
    }
    return false;
  }

  /** "/weblogic-web-app/resource-description/[res-ref-name="jdbc/x"]/jndi-name" for a changed child. */
  static String xpath(Element owner, String child) {
    StringBuilder sb = new StringBuilder();
    Node n = owner;
    Element docRoot = owner.getOwnerDocument().getDocumentElement();
    while (n instanceof Element) {
      Element e = (Element) n;
      String step = "/" + Xml.localName(e);
      if (e != docRoot) {
        Element key = DescriptorBeans.keyChild(e);
        if (key != null) {
          step += "/[" + Xml.localName(key) + "=\"" + Xml.text(key) + "\"]";
        }
      }
      sb.insert(0, step);
      n = e.getParentNode();
    }
    return sb.append('/').append(child).toString();
  }

  private String variableName(String xpath) {
    StringBuilder sb = new StringBuilder();
    List<String> steps = steps(xpath);
    for (int i = 1; i < steps.size(); i++) {
      String s = steps.get(i);
      String part;
      if (s.startsWith("[")) {
        int eq = s.indexOf('=');
        part = eq < 0 ? s : unquote(s.substring(eq + 1, s.length() - 1));
      } else {
        part = camel(s.startsWith("@") ? s.substring(1) : s);
      }
      if (sb.length() > 0) {
        sb.append('_');
      }
      sb.append(part.replaceAll("[^A-Za-z0-9]+", "_"));
    }
    String base = sb.length() == 0 ? "Variable" : sb.toString();
    String name = base;
    for (int i = 2; variables.containsKey(name); i++) {
      name = base + "_" + i;
    }
    return name;
  }

  private static String camel(String hyphenated) {
    StringBuilder sb = new StringBuilder();
    for (String p : hyphenated.split("-")) {
      if (p.length() > 0) {
        sb.append(Character.toUpperCase(p.charAt(0))).append(p.substring(1));
      }
    }
    return sb.toString();
  }

  /** Splits a plan path on '/' outside quotes. */
  static List<String> steps(String xpath) {
    List<String> steps = new ArrayList<String>();
    StringBuilder cur = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < xpath.length(); i++) {
      char c = xpath.charAt(i);
      if (c == '"') {
        quoted = !quoted;
      }
      if (c == '/' && !quoted) {
        if (cur.toString().trim().length() > 0) {
          steps.add(cur.toString().trim());
        }
        cur.setLength(0);
      } else {
        cur.append(c);
      }
    }
    if (cur.toString().trim().length() > 0) {
      steps.add(cur.toString().trim());
    }
    return steps;
  }

  private static String unquote(String s) {
    String t = s.trim();
    if (t.length() >= 2 && (t.startsWith("\"") && t.endsWith("\"") || t.startsWith("'") && t.endsWith("'"))) {
      return t.substring(1, t.length() - 1);
    }
    return t;
  }

  /** Sets (or, for a null value, removes) what a plan path names, creating the elements on the way. */
  static void assign(Document doc, String xpath, String value) {
    List<String> raw = steps(xpath);
    // fold "[k=v]" steps (and "name[k=v]") into the element step they qualify
    List<String[]> steps = new ArrayList<String[]>(); // {name, key, value}
    for (String s : raw) {
      if (s.startsWith("[") && !steps.isEmpty()) {
        String[] prev = steps.get(steps.size() - 1);
        String[] kv = predicate(s);
        prev[1] = kv[0];
        prev[2] = kv[1];
      } else {
        int b = s.indexOf('[');
        if (b > 0 && s.endsWith("]")) {
          String[] kv = predicate(s.substring(b));
          steps.add(new String[] {s.substring(0, b), kv[0], kv[1]});
        } else {
          steps.add(new String[] {s, null, null});
        }
      }
    }
    Element root = doc.getDocumentElement();
    if (steps.size() < 2 || !steps.get(0)[0].equals(Xml.localName(root))) {
      return;
    }
    Element cur = root;
    for (int i = 1; i < steps.size() - 1; i++) {
      String[] s = steps.get(i);
      Element next = s[1] == null ? Xml.child(cur, s[0]) : ModuleConfiguration.find(cur, s[0], s[1], s[2]);
      if (next == null) {
        if (value == null) {
          return; // nothing to remove
        }
        next = Xml.append(cur, s[0]);
        if (s[1] != null) {
          Xml.appendText(next, s[1], s[2]);
        }
      }
      cur = next;
    }
    String leaf = steps.get(steps.size() - 1)[0];
    if (leaf.startsWith("@")) {
      if (value == null) {
        cur.removeAttribute(leaf.substring(1));
      } else {
        cur.setAttribute(leaf.substring(1), value);
      }
      return;
    }
    Element target = Xml.child(cur, leaf);
    if (value == null) {
      if (target != null) {
        cur.removeChild(target);
      }
      return;
    }
    if (target == null) {
      target = Xml.append(cur, leaf);
    }
    target.setTextContent(value);
  }

  private static String[] predicate(String s) {
    String inner = s.substring(1, s.length() - 1);
    int eq = inner.indexOf('=');
    if (eq < 0) {
      return new String[] {inner.trim(), ""};
    }
    return new String[] {inner.substring(0, eq).trim(), unquote(inner.substring(eq + 1))};
  }
}
