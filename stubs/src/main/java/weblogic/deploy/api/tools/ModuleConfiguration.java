// Stand-in for the host application server: the deployment configuration of one module, i.e. its
// server-specific descriptor as a deployment plan edits it: weblogic-application.xml (EAR),
// weblogic.xml (WAR), weblogic-ejb-jar.xml (EJB), weblogic-ra.xml (RAR), or the module file of a
// JDBC/JMS module. It is a copy of the archive's descriptor (or a new one when the archive has none),
// completed with one entry per reference the standard descriptor declares, so that every bindable
// reference can be given a JNDI name: resource-ref -> resource-description, resource-env-ref ->
// resource-env-description, ejb-ref/ejb-local-ref -> ejb-reference-description, message-destination
// -> message-destination-descriptor, and for EJBs one weblogic-enterprise-bean per bean (with a
// message-driven-descriptor for message-driven beans). A new entry takes its JNDI name from the
// reference's lookup-name or mapped-name, when it has one.
package weblogic.deploy.api.tools;

import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.shared.ModuleType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import weblogic.deploy.api.model.internal.DDBeanRootImpl;
import weblogic.deploy.api.model.internal.DeployableObjectImpl;
import weblogic.deploy.api.model.internal.Xml;
import weblogic.deploy.api.model.internal.XmlDDBeanRoot;

final class ModuleConfiguration {
  final ModuleInfo module;
  final String uri;
  final DDBeanRootImpl root;

  private ModuleConfiguration(ModuleInfo module, String uri, DDBeanRootImpl root) {
    this.module = module;
    this.uri = uri;
    this.root = root;
  }

  /** The configuration of a module, or null for module types without one (CAR, GAR). */
  static ModuleConfiguration build(ModuleInfo m) {
    ModuleType type = m.getType();
    DeployableObjectImpl d = (DeployableObjectImpl) m.getDeployableObject();
    String uri;
    String rootName;
    if (type == ModuleType.EAR) {
      uri = "META-INF/weblogic-application.xml";
      rootName = "weblogic-application";
    } else if (type == ModuleType.WAR) {
      uri = "WEB-INF/weblogic.xml";
      rootName = "weblogic-web-app";
    } else if (type == ModuleType.EJB) {
      uri = "META-INF/weblogic-ejb-jar.xml";
      rootName = "weblogic-ejb-jar";
    } else if (type == ModuleType.RAR) {
      uri = "META-INF/weblogic-ra.xml";
      rootName = "weblogic-connector";
    } else if (ModuleInspector.isDescriptorModule(type)) {
      DDBeanRoot std = d.getDDBeanRoot();
      uri = std.getFilename();
      rootName = ((DDBeanRootImpl) std).getRootElementName();
    } else {
      return null;
    }
    Document doc = d.parse(uri);
    boolean external = doc == null;
    if (doc == null) {
      doc = Xml.newDocument(rootName, null);
    }
    DDBeanRoot std = ModuleInspector.isDescriptorModule(type) ? null : d.getDDBeanRoot();
    if (std != null) {
      Element s = ((DDBeanRootImpl) std).getDocument().getDocumentElement();
      Element w = doc.getDocumentElement();
      if (type == ModuleType.EJB) {
        completeEjb(s, w);
      } else if (type == ModuleType.WAR || type == ModuleType.EAR) {
        completeRefs(s, w);
        for (Element md : Xml.children(s, "message-destination")) {
          messageDestination(md, w);
        }
      }
    }
    return new ModuleConfiguration(m, uri, new XmlDDBeanRoot(d, type, uri, doc, external));
  }

  String moduleName() {
    return module.getName();
  }

  ModuleType moduleType() {
    return module.getType();
  }

  private static void completeEjb(Element ejbJar, Element wl) {
    Element beans = Xml.child(ejbJar, "enterprise-beans");
    for (Element bean : Xml.children(beans, "session", "entity", "message-driven")) {
      String ejbName = Xml.childText(bean, "ejb-name");
      if (ejbName == null || ejbName.length() == 0) {
        continue;
      }
      Element wlBean = ensure(wl, "weblogic-enterprise-bean", "ejb-name", ejbName);
      if (Xml.localName(bean).equals("message-driven") && Xml.child(wlBean, "message-driven-descriptor") == null) {
        Element mdd = Xml.append(wlBean, "message-driven-descriptor");
        String jndi = jndiOf(bean);
        if (jndi != null) {
          Xml.appendText(mdd, "destination-jndi-name", jndi);
        }
      }
      completeRefs(bean, wlBean);
    }
    Element assembly = Xml.child(ejbJar, "assembly-descriptor");
    for (Element md : Xml.children(assembly, "message-destination")) {
      messageDestination(md, wl);
    }
  }

  /** One description per resource, resource-env and EJB reference of a standard element. */
  private static void completeRefs(Element std, Element wl) {
    for (Element ref : Xml.children(std, "resource-ref")) {
      describe(ref, "res-ref-name", wl, "resource-description", "res-ref-name", "jndi-name");
    }
    for (Element ref : Xml.children(std, "resource-env-ref")) {
      describe(ref, "resource-env-ref-name", wl, "resource-env-description", "resource-env-ref-name", "jndi-name");
    }
    for (Element ref : Xml.children(std, "ejb-ref", "ejb-local-ref")) {
      describe(ref, "ejb-ref-name", wl, "ejb-reference-description", "ejb-ref-name", "jndi-name");
    }
  }

  private static void messageDestination(Element md, Element wl) {
    describe(md, "message-destination-name", wl, "message-destination-descriptor", "message-destination-name",
        "destination-jndi-name");
  }

  private static void describe(Element ref, String refKey, Element wl, String element, String key, String jndiName) {
    String name = Xml.childText(ref, refKey);
    if (name == null || name.length() == 0) {
      return;
    }
    if (find(wl, element, key, name) == null) {
      Element e = ensure(wl, element, key, name);
      String jndi = jndiOf(ref);
      if (jndi != null) {
        Xml.appendText(e, jndiName, jndi);
      }
    }
  }

  private static String jndiOf(Element ref) {
    String jndi = Xml.childText(ref, "lookup-name");
    if (jndi == null || jndi.length() == 0) {
      jndi = Xml.childText(ref, "mapped-name");
    }
    return jndi == null || jndi.length() == 0 ? null : jndi;
  }

  static Element find(Element parent, String element, String key, String value) {
    for (Element c : Xml.children(parent, element)) {
      if (value.equals(Xml.childText(c, key))) {
        return c;
      }
    }
    return null;
  }

  /** The child {@code element} whose {@code key} child has that text, appended when missing. */
  static Element ensure(Element parent, String element, String key, String value) {
    Element e = find(parent, element, key, value);
    if (e == null) {
      e = Xml.append(parent, element);
      Xml.appendText(e, key, value);
    }
    return e;
  }
}
