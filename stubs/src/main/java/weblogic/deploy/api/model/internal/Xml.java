// Stand-in for the host application server: the XML reading and writing used by the JSR-88 tooling
// (deployment descriptors and deployment plans) and the diagnostic module descriptor, on plain JAXP. External DTDs and entities named in
// old descriptors are never fetched.
package weblogic.deploy.api.model.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class Xml {
  private Xml() {
  }

  public static DocumentBuilder newBuilder() {
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setValidating(false);
      f.setExpandEntityReferences(false);
      trySetFeature(f, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      trySetFeature(f, "http://xml.org/sax/features/external-general-entities", false);
      trySetFeature(f, "http://xml.org/sax/features/external-parameter-entities", false);
      trySetFeature(f, XMLConstants.FEATURE_SECURE_PROCESSING, true);
      DocumentBuilder b = f.newDocumentBuilder();
      b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      b.setErrorHandler(null);
      return b;
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Sets a parser feature; a parser that does not support it keeps its default. */
  public static void trySetFeature(DocumentBuilderFactory f, String feature, boolean value) {
    try {
      f.setFeature(feature, value);
    } catch (ParserConfigurationException e) {
      // not supported by this parser: harmless
    }
  }

  /** Parses a document; a malformed one gives an IOException naming the source. */
  public static Document parse(InputStream in, String what) throws IOException {
    try {
      DocumentBuilder b = newBuilder();
      b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
      Document doc = b.parse(in);
      doc.setDocumentURI(what);
      return doc;
    } catch (SAXException e) {
      throw new IOException("Malformed XML in " + what + ": " + e.getMessage(), e);
    }
  }

  public static Document newDocument(String rootName, String namespace) {
    Document doc = newBuilder().newDocument();
    Element root = namespace == null || namespace.length() == 0
        ? doc.createElement(rootName) : doc.createElementNS(namespace, rootName);
    doc.appendChild(root);
    return doc;
  }

  public static void write(Document doc, File file) throws IOException {
    File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
      throw new IOException("Cannot create directory " + parent);
    }
    OutputStream out = new FileOutputStream(file);
    try {
      write(doc, out);
    } finally {
      out.close();
    }
  }

  public static void write(Document doc, OutputStream out) throws IOException {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      t.transform(new DOMSource(doc), new StreamResult(out));
    } catch (TransformerException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /** The local name of an element, also for documents parsed without namespaces. */
  public static String localName(Node n) {
    String name = n.getLocalName();
    if (name == null) {
      name = n.getNodeName();
      int colon = name.indexOf(':');
      if (colon >= 0) {
        name = name.substring(colon + 1);
      }
    }
    return name;
  }

  /** Lower case, without '-', '_' or '.', so that "jndi-name" and "JNDIName" compare equal. */
  public static String norm(String name) {
    StringBuilder sb = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c != '-' && c != '_' && c != '.') {
        sb.append(c);
      }
    }
    return sb.toString().toLowerCase(Locale.ROOT);
  }

  /** "ResourceEnvRefName" -> "resource-env-ref-name", "JNDIName" -> "jndi-name". */
  public static String hyphenate(String camel) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < camel.length(); i++) {
      char c = camel.charAt(i);
      if (i > 0 && Character.isUpperCase(c)) {
        char prev = camel.charAt(i - 1);
        boolean nextLower = i + 1 < camel.length() && Character.isLowerCase(camel.charAt(i + 1));
        if (Character.isLowerCase(prev) || Character.isDigit(prev)
            || (Character.isUpperCase(prev) && nextLower)) {
          sb.append('-');
        }
      }
      sb.append(Character.toLowerCase(c));
    }
    return sb.toString();
  }

  public static List<Element> children(Element parent) {
    List<Element> result = new ArrayList<Element>();
    if (parent == null) {
      return result;
    }
    NodeList nodes = parent.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      if (nodes.item(i) instanceof Element) {
        result.add((Element) nodes.item(i));
      }
    }
    return result;
  }

  /** Child elements whose local name is exactly one of the names. */
  public static List<Element> children(Element parent, String... names) {
    List<Element> result = new ArrayList<Element>();
    for (Element e : children(parent)) {
      String ln = localName(e);
      for (String n : names) {
        if (ln.equals(n)) {
          result.add(e);
          break;
        }
      }
    }
    return result;
  }

  public static Element child(Element parent, String name) {
    List<Element> c = children(parent, name);
    return c.isEmpty() ? null : c.get(0);
  }

  /** All descendants (any depth) with this local name, in document order. */
  public static List<Element> descendants(Element parent, String name) {
    List<Element> result = new ArrayList<Element>();
    collect(parent, name, result);
    return result;
  }

  private static void collect(Element parent, String name, List<Element> result) {
    for (Element e : children(parent)) {
      if (localName(e).equals(name)) {
        result.add(e);
      }
      collect(e, name, result);
    }
  }

  /** Trimmed text of an element, or null for a null element. */
  public static String text(Element e) {
    return e == null ? null : e.getTextContent().trim();
  }

  /** Trimmed text of the first child with that name, or null. */
  public static String childText(Element parent, String name) {
    return text(child(parent, name));
  }

  /** Creates a child element in the parent's namespace (and prefix) and appends it. */
  public static Element append(Element parent, String name) {
    Document doc = parent.getOwnerDocument();
    String ns = parent.getNamespaceURI();
    Element e;
    if (ns == null) {
      e = doc.createElement(name);
    } else {
      String prefix = parent.getPrefix();
      e = doc.createElementNS(ns, prefix == null ? name : prefix + ":" + name);
    }
    parent.appendChild(e);
    return e;
  }

  public static Element appendText(Element parent, String name, String text) {
    Element e = append(parent, name);
    if (text != null) {
      e.setTextContent(text);
    }
    return e;
  }
}
