// Stand-in for the host application server: JDBCDriverInfo, with the members this project calls.
// One driver template of the JDBC driver catalogue (<home>/lib/jdbcdrivers.xml): it describes a
// driver, and is then filled with host, port, database, user, password and other attribute values
// from which JDBCURLHelper builds the URL and connection properties. The factory hands out a fresh
// copy on every lookup, so filling one never changes the catalogue.
package weblogic.jdbc.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JDBCDriverInfo {
  static final String DBMS_HOST = "DbmsHost";
  static final String DBMS_PORT = "DbmsPort";
  static final String DBMS_NAME = "DbmsName";
  static final String DBMS_USERNAME = "DbmsUsername";
  static final String DBMS_PASSWORD = "DbmsPassword";

  private final String vendorName;
  private final String name;
  private final String driverClassName;
  private final String type;
  private final String testSQL;
  private final String description;
  private final boolean forXA;
  private final List<Object> urlTemplateParts;
  /** By attribute name, in catalogue order. */
  private final Map<String, JDBCDriverAttribute> attributes;
  /** Values set for names the driver does not define; they become connection properties. */
  private final Map<String, String> extraProperties = new LinkedHashMap<>();

  JDBCDriverInfo(String vendorName, String name, String driverClassName, String type, String testSQL,
      String description, boolean forXA, List<Object> urlTemplateParts, Map<String, JDBCDriverAttribute> attributes) {
    this.vendorName = vendorName;
    this.name = name;
    this.driverClassName = driverClassName;
    this.type = type;
    this.testSQL = testSQL;
    this.description = description;
    this.forXA = forXA;
    this.urlTemplateParts = urlTemplateParts;
    this.attributes = attributes;
  }

  /** A fresh copy with no values set. */
  JDBCDriverInfo copy() {
    Map<String, JDBCDriverAttribute> copies = new LinkedHashMap<>();
    for (Map.Entry<String, JDBCDriverAttribute> e : attributes.entrySet()) {
      copies.put(e.getKey(), e.getValue().copy());
    }
    return new JDBCDriverInfo(vendorName, name, driverClassName, type, testSQL, description, forXA, urlTemplateParts,
        copies);
  }

  /** The database vendor this driver belongs to. */
  String getVendorName() {
    return vendorName;
  }

  /** The driver's name in the catalogue, unique within its vendor (also its toString). */
  String getName() {
    return name;
  }

  public String getDriverClassName() {
    return driverClassName;
  }

  /** The JDBC driver type, e.g. "Type 4". */
  public String getType() {
    return type;
  }

  /** A statement that checks a connection of this database. */
  public String getTestSQL() {
    return testSQL;
  }

  public String getDescription() {
    return description;
  }

  /** Whether the class is an XA data source. */
  public boolean isForXA() {
    return forXA;
  }

  /** The parsed URL template: literal text, ${Attribute} placeholders and optional [ ... ] groups. */
  List<Object> getURLTemplateParts() {
    return urlTemplateParts;
  }

  /** The driver's attributes by name, in catalogue order; changes to their values stay in this copy. */
  public Map<String, JDBCDriverAttribute> getDriverAttributes() {
    return Collections.unmodifiableMap(attributes);
  }

  Map<String, String> getExtraProperties() {
    return extraProperties;
  }

  public void setDbmsHost(String name) {
    setKnown(DBMS_HOST, name);
  }

  public void setDbmsPort(String name) {
    setKnown(DBMS_PORT, name);
  }

  public void setDbmsName(String name) {
    setKnown(DBMS_NAME, name);
  }

  public void setUserName(String name) {
    setKnown(DBMS_USERNAME, name);
  }

  public void setPassword(String name) {
    setKnown(DBMS_PASSWORD, name);
  }

  /**
   * Sets any attribute by name. A name the driver defines sets that attribute; another name is kept
   * as a connection property of that name; a null name is ignored.
   */
  public void setUknownAttribute(String string1, String string2) {
    if (string1 == null) {
      return;
    }
    JDBCDriverAttribute attribute = attributes.get(string1);
    if (attribute != null) {
      attribute.setValue(string2);
    } else {
      extraProperties.put(string1, string2);
    }
  }

  /** One of the common attributes; a driver that does not define it has no use for it. */
  private void setKnown(String attributeName, String value) {
    JDBCDriverAttribute attribute = attributes.get(attributeName);
    if (attribute != null) {
      attribute.setValue(value);
    }
  }

  /** The driver's name: the callers list and look up drivers by it. */
  @Override
  public String toString() {
    return name;
  }
}
