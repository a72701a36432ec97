// Stand-in for the host application server: WebLogicModuleType, the server's module types beyond
// the standard ones (JDBC, JMS and diagnostics modules deployed as descriptor files, and grid
// archives). toString() gives the lower-case name the deployment configuration records as the
// module type ("jdbc", "jms", "wldf", "gar"; the inherited ones give "ear", "war", "ejb", "rar", "car").
package weblogic.deploy.api.shared;

import javax.enterprise.deploy.shared.ModuleType;

public class WebLogicModuleType extends ModuleType {
  public static final WebLogicModuleType JDBC = new WebLogicModuleType(5);

  public static final WebLogicModuleType JMS = new WebLogicModuleType(6);

  public static final WebLogicModuleType WLDF = new WebLogicModuleType(7);

  public static final WebLogicModuleType GAR = new WebLogicModuleType(8);

  private static final String[] NAMES = {"ear", "ejb", "car", "rar", "war", "jdbc", "jms", "wldf", "gar"};

  private static final String[] EXTENSIONS = {".ear", ".jar", ".jar", ".rar", ".war", ".xml", ".xml", ".xml", ".gar"};

  /** Every module type, in value order (the order of NAMES). */
  private static final ModuleType[] ALL = {EAR, EJB, CAR, RAR, WAR, JDBC, JMS, WLDF, GAR};

  protected WebLogicModuleType(int value) {
    super(value);
  }

  @Override
  protected String[] getStringTable() {
    return NAMES.clone();
  }

  @Override
  protected ModuleType[] getEnumValueTable() {
    return ALL.clone();
  }

  @Override
  public String getModuleExtension() {
    int v = getValue();
    return v >= 0 && v < EXTENSIONS.length ? EXTENSIONS[v] : super.getModuleExtension();
  }

  @Override
  public String toString() {
    int v = getValue();
    return v >= 0 && v < NAMES.length ? NAMES[v] : super.toString();
  }

  /** The module type with this name ("ear", "war", "jdbc", ... in any case), or null. */
  public static ModuleType getModuleType(String name) {
    for (ModuleType t : ALL) {
      if (t.toString().equalsIgnoreCase(name)) {
        return t;
      }
    }
    return null;
  }
}
