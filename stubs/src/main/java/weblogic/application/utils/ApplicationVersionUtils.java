// Stand-in for the host application server: ApplicationVersionUtils, with the members this project calls.
package weblogic.application.utils;

public class ApplicationVersionUtils {
  public static String getLibImplVersion(String name) {
    throw new UnsupportedOperationException();
  }

  public static String getLibSpecVersion(String name) {
    throw new UnsupportedOperationException();
  }

  public static String getLibVersionId(String name) {
    throw new UnsupportedOperationException();
  }

  public static String getManifestVersion(String name) {
    throw new UnsupportedOperationException();
  }
}
