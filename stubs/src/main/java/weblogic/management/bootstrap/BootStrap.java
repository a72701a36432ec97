// Stand-in for the host application server: BootStrap, with the members this project calls.
package weblogic.management.bootstrap;

public class BootStrap {
  public static String getPathRelativeWebLogicHome(String name) {
    throw new UnsupportedOperationException();
  }
}
