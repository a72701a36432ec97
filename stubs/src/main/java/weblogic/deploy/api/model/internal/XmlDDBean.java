// Stand-in for the host application server: a JSR-88 DDBean over one element of a parsed
// deployment descriptor. XPaths are simple element paths ("servlet/servlet-name",
// "/web-app/servlet", ".", "..", "*"); predicates are ignored.
package weblogic.deploy.api.model.internal;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.deploy.model.DDBean;
import javax.enterprise.deploy.model.DDBeanRoot;
import javax.enterprise.deploy.model.XpathListener;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XmlDDBean implements DDBean {
  private final Element element;
  private final DDBeanRootImpl root;

  public XmlDDBean(Element element, DDBeanRootImpl root) {
    this.element = element;
    this.root = root;
  }

  @Override
  public String getXpath() {
    return pathOf(element);
  }

  static String pathOf(Element e) {
    StringBuilder sb = new StringBuilder();
    Node n = e;
    while (n instanceof Element) {
      sb.insert(0, "/" + Xml.localName(n));
      n = n.getParentNode();
    }
    return sb.toString();
  }

  @Override
  public String getText() {
    return Xml.text(element);
  }

  @Override
  public String getId() {
    String id = element.getAttribute("id");
    return id.length() == 0 ? null : id;
  }

  @Override
  public DDBeanRoot getRoot() {
    return root;
  }

  @Override
  public DDBean[] getChildBean(String xpath) {
    return beans(select(element, xpath), root);
  }

  @Override
  public String[] getText(String xpath) {
    return texts(select(element, xpath));
  }

  @Override
  public void addXpathListener(String xpath, XpathListener listener) {
    root.addListener(xpath, listener);
  }

  @Override
  public void removeXpathListener(String xpath, XpathListener listener) {
    root.removeListener(xpath, listener);
  }

  @Override
  public String[] getAttributeNames() {
    // An element with no attributes gives an empty array here, whereas the JSR-88 DDBean contract
    // returns null when there are no attributes.
    return attributeNames(element);
  }

  @Override
  public String getAttributeValue(String name) {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  @Override
  public String toString() {
    return "DDBean" + getXpath();
  }

  static String[] attributeNames(Element e) {
    NamedNodeMap attrs = e.getAttributes();
    String[] names = new String[attrs.getLength()];
    for (int i = 0; i < names.length; i++) {
      names[i] = attrs.item(i).getNodeName();
    }
    return names;
  }

  static DDBean[] beans(List<Element> elements, DDBeanRootImpl root) {
    if (elements.isEmpty()) {
      return null;
    }
    DDBean[] result = new DDBean[elements.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = new XmlDDBean(elements.get(i), root);
    }
    return result;
  }

  static String[] texts(List<Element> elements) {
    if (elements.isEmpty()) {
      return null;
    }
    String[] result = new String[elements.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = Xml.text(elements.get(i));
    }
    return result;
  }

  /** Evaluates a simple element path from a context element (absolute paths start at the root). */
  static List<Element> select(Element context, String xpath) {
    List<Element> current = new ArrayList<Element>();
    if (xpath == null) {
      return current;
    }
    String path = xpath.trim();
    List<String> steps = new ArrayList<String>();
    for (String s : path.split("/")) {
      int bracket = s.indexOf('[');
      String step = (bracket >= 0 ? s.substring(0, bracket) : s).trim();
      int colon = step.indexOf(':');
      if (colon >= 0) {
        step = step.substring(colon + 1);
      }
      if (step.length() > 0) {
        steps.add(step);
      }
    }
    if (path.startsWith("/")) {
      Element docRoot = context.getOwnerDocument().getDocumentElement();
      if (steps.isEmpty() || !(steps.get(0).equals("*") || steps.get(0).equals(Xml.localName(docRoot)))) {
        return current;
      }
      steps.remove(0);
      current.add(docRoot);
    } else {
      current.add(context);
    }
    for (String step : steps) {
      List<Element> next = new ArrayList<Element>();
      for (Element e : current) {
        if (step.equals(".")) {
          add(next, e);
        } else if (step.equals("..")) {
          if (e.getParentNode() instanceof Element) {
            add(next, (Element) e.getParentNode());
          }
        } else {
          for (Element c : Xml.children(e)) {
            if (step.equals("*") || step.equals(Xml.localName(c))) {
              add(next, c);
            }
          }
        }
      }
      current = next;
    }
    return current;
  }

  private static void add(List<Element> list, Element e) {
    if (!list.contains(e)) {
      list.add(e);
    }
  }
}
