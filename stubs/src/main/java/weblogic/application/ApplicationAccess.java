// Stand-in for the host application server: ApplicationAccess, with the members this project calls.
package weblogic.application;

public class ApplicationAccess {
  public static ApplicationAccess getApplicationAccess() {
    throw new UnsupportedOperationException();
  }

  public String getCurrentApplicationId() {
    throw new UnsupportedOperationException();
  }

  public String getCurrentModuleName() {
    throw new UnsupportedOperationException();
  }
}
