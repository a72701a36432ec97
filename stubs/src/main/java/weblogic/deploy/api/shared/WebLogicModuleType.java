// Stand-in for the host application server: WebLogicModuleType, the server's module types beyond
// the standard ones (a JDBC module).
package weblogic.deploy.api.shared;

import javax.enterprise.deploy.shared.ModuleType;

public class WebLogicModuleType extends ModuleType {
  public static final WebLogicModuleType JDBC = new WebLogicModuleType(5);

  protected WebLogicModuleType(int value) {
    super(value);
  }

  @Override
  public String toString() {
    return getValue() == 5 ? "jdbc" : super.toString();
  }
}
