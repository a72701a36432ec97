// Stand-in for the host application server: ApplicationAccess, the application and module the calling
// code belongs to. The stand-in hosts one application, this web app (the war management-rest, served
// under the context root /management), so the ids are those of this web app.
package weblogic.application;

public class ApplicationAccess {
  /** The application id of this web app (the war's name). */
  public static final String APPLICATION_ID = "management-rest";

  /** The module name of this web app (its context root). */
  public static final String MODULE_NAME = "management";

  private static final ApplicationAccess INSTANCE = new ApplicationAccess();

  public static ApplicationAccess getApplicationAccess() {
    return INSTANCE;
  }

  /**
   * Always this web app here; the server's class answers for the caller's own application.
   */
  public String getCurrentApplicationId() {
    return APPLICATION_ID;
  }

  public String getCurrentModuleName() {
    return MODULE_NAME;
  }
}
