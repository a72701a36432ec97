// Stand-in for the host application server: JDBCDriverAttribute, with the members this project calls.
// One attribute of a driver template in the JDBC driver catalogue (<home>/lib/jdbcdrivers.xml):
// either a part of the connection URL, a connection property, or (the password) a value held apart.
package weblogic.jdbc.utils;

public class JDBCDriverAttribute {
  private final String name;
  private final String description;
  private final String defaultValue;
  private final boolean inURL;
  private final boolean required;
  /** Connection property that carries the value, or null when it does not go into the properties. */
  private final String propertyName;
  /** The value set for a connection; null until set. */
  private String value;

  JDBCDriverAttribute(String name, String description, String defaultValue, boolean inURL, boolean required,
      String propertyName) {
    this.name = name;
    this.description = description;
    this.defaultValue = defaultValue;
    this.inURL = inURL;
    this.required = required;
    this.propertyName = propertyName;
  }

  /** A fresh copy with no value set (driver infos handed out are filled per request). */
  JDBCDriverAttribute copy() {
    return new JDBCDriverAttribute(name, description, defaultValue, inURL, required, propertyName);
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /** The catalogue's default, or null when it gives none. */
  public String getDefaultValue() {
    return defaultValue;
  }

  /** Whether the attribute is a placeholder of the driver's URL template. */
  public boolean isInURL() {
    return inURL;
  }

  /** Whether a connection cannot be described without a value (a set one or the default). */
  public boolean isRequired() {
    return required;
  }

  /** The connection property name, or null when the value is not passed as a property. */
  String getPropertyName() {
    return propertyName;
  }

  /** The value set for a connection, or null when none was set. */
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * The value used to build a connection, null for none: the value set, where an empty one means
   * none; the default while no value (or null) was set.
   */
  String getEffectiveValue() {
    String v = value != null ? value : defaultValue;
    return v != null && !v.isEmpty() ? v : null;
  }

  @Override
  public String toString() {
    return name;
  }
}
