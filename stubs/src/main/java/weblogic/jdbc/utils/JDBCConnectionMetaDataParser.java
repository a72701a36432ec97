// Stand-in for the host application server: JDBCConnectionMetaDataParser, with the members this project calls.
// Reads the JDBC driver catalogue, an XML file (<home>/lib/jdbcdrivers.xml) of this shape:
//
//   <jdbc-drivers>
//     <vendor name="H2">
//       <driver name="H2-Server" class="org.h2.Driver" type="Type 4" xa="false" test-sql="SELECT 1"
//               url="jdbc:h2:tcp://${DbmsHost}[:${DbmsPort}]/${DbmsName}">
//         <description>text</description>
//         <attribute name="DbmsHost" default="localhost" required="false" property="...">
//           <description>text</description>
//         </attribute>
//         ...
//       </driver>
//     </vendor>
//   </jdbc-drivers>
//
// Vendor names are unique, driver names unique within a vendor. "url" is a template (see
// JDBCURLHelper): ${Name} placeholders of the driver's attributes and optional [ ... ] groups kept
// only when all their placeholders have values. An attribute is in the URL when the template names
// it; it is required when it is marked required="true" or appears outside every optional group. An
// attribute outside the URL with property="p" is passed as connection property p; one with neither
// (the password) is held apart. "xa" (default false), "type", "test-sql", "default" and the
// descriptions are optional.
package weblogic.jdbc.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class JDBCConnectionMetaDataParser {
  private final String file;
  private JDBCDriverInfoFactory factory;

  /** Remembers the catalogue file; it is read on the first getJDBCDriverInfoFactory. */
  public JDBCConnectionMetaDataParser(String arg0) {
    this.file = arg0;
  }

  /**
   * The catalogue, read once; a failed read is tried again on the next call.
   *
   * @throws IllegalStateException when the file cannot be read or is not a valid catalogue
   */
  public synchronized JDBCDriverInfoFactory getJDBCDriverInfoFactory() {
    if (factory == null) {
      try {
        factory = new JDBCDriverInfoFactory(parse(new File(file)));
      } catch (Exception e) {
        throw new IllegalStateException("Cannot read the JDBC driver catalogue " + file + ": "
            + (e.getMessage() != null ? e.getMessage() : e.toString()), e);
      }
    }
    return factory;
  }

  private static Map<String, List<JDBCDriverInfo>> parse(File f) throws Exception {
    if (!f.isFile()) {
      throw new FileNotFoundException("no such file");
    }
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(false);
    dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    dbf.setExpandEntityReferences(false);
    DocumentBuilder builder = dbf.newDocumentBuilder();
    builder.setErrorHandler(new ErrorHandler() {
      @Override
      public void warning(SAXParseException e) {
      }

      @Override
      public void error(SAXParseException e) throws SAXException {
        throw e;
      }

      @Override
      public void fatalError(SAXParseException e) throws SAXException {
        throw e;
      }
    });
    Document doc = builder.parse(f);

    Element root = doc.getDocumentElement();
    if (!"jdbc-drivers".equals(root.getTagName())) {
      throw new IllegalArgumentException("the root element is <" + root.getTagName() + ">, not <jdbc-drivers>");
    }
    Map<String, List<JDBCDriverInfo>> vendors = new LinkedHashMap<>();
    for (Element vendor : children(root, "vendor")) {
      String vendorName = required(vendor, "name", "<vendor>");
      if (vendors.containsKey(vendorName)) {
        throw new IllegalArgumentException("vendor " + vendorName + " is listed twice");
      }
      List<JDBCDriverInfo> drivers = new ArrayList<>();
      for (Element driver : children(vendor, "driver")) {
        JDBCDriverInfo info = parseDriver(vendorName, driver);
        for (JDBCDriverInfo other : drivers) {
          if (other.getName().equals(info.getName())) {
            throw new IllegalArgumentException("vendor " + vendorName + " lists driver " + info.getName() + " twice");
          }
        }
        drivers.add(info);
      }
      vendors.put(vendorName, drivers);
    }
    return vendors;
  }

  private static JDBCDriverInfo parseDriver(String vendorName, Element driver) {
    String where = "<driver> of vendor " + vendorName;
    String name = required(driver, "name", where);
    where = "driver " + name + " of vendor " + vendorName;
    String className = required(driver, "class", where);
    String url = required(driver, "url", where);
    List<Object> parts;
    try {
      parts = JDBCURLHelper.parseTemplate(url);
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException(where + ": " + e.getMessage(), e);
    }
    Set<String> inUrl = JDBCURLHelper.placeholderNames(parts);
    Set<String> mandatory = JDBCURLHelper.mandatoryPlaceholderNames(parts);

    Map<String, JDBCDriverAttribute> attributes = new LinkedHashMap<>();
    for (Element attribute : children(driver, "attribute")) {
      String attrName = required(attribute, "name", "<attribute> of " + where);
      if (attributes.containsKey(attrName)) {
        throw new IllegalArgumentException(where + " defines attribute " + attrName + " twice");
      }
      String property = optional(attribute, "property");
      boolean isInUrl = inUrl.contains(attrName);
      if (isInUrl && property != null) {
        throw new IllegalArgumentException(where + ": attribute " + attrName
            + " is in the URL and cannot also be connection property " + property);
      }
      boolean required = bool(attribute, "required", where) || mandatory.contains(attrName);
      String defaultValue = attribute.hasAttribute("default") ? attribute.getAttribute("default") : null;
      attributes.put(attrName, new JDBCDriverAttribute(attrName, description(attribute), defaultValue, isInUrl,
          required, property));
    }
    for (String placeholder : inUrl) {
      if (!attributes.containsKey(placeholder)) {
        throw new IllegalArgumentException(where + ": the URL names ${" + placeholder
            + "}, which is not one of its attributes");
      }
    }
    return new JDBCDriverInfo(vendorName, name, className, optional(driver, "type"), optional(driver, "test-sql"),
        description(driver), bool(driver, "xa", where), parts, attributes);
  }

  private static List<Element> children(Element parent, String tag) {
    List<Element> list = new ArrayList<>();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && tag.equals(((Element) n).getTagName())) {
        list.add((Element) n);
      }
    }
    return list;
  }

  private static String required(Element e, String attr, String where) {
    String value = optional(e, attr);
    if (value == null) {
      throw new IllegalArgumentException(where + " has no " + attr + " attribute");
    }
    return value;
  }

  /** The trimmed attribute value, or null when absent or blank. */
  private static String optional(Element e, String attr) {
    String value = e.getAttribute(attr).trim();
    return value.isEmpty() ? null : value;
  }

  private static boolean bool(Element e, String attr, String where) {
    String value = optional(e, attr);
    if (value == null || "false".equals(value)) {
      return false;
    }
    if ("true".equals(value)) {
      return true;
    }
    throw new IllegalArgumentException(where + ": " + attr + "=\"" + value + "\" is neither true nor false");
  }

  /** The text of the <description> child, white space collapsed; null without one. */
  private static String description(Element e) {
    List<Element> descriptions = children(e, "description");
    if (descriptions.isEmpty()) {
      return null;
    }
    String text = descriptions.get(0).getTextContent().trim().replaceAll("\\s+", " ");
    return text.isEmpty() ? null : text;
  }
}
