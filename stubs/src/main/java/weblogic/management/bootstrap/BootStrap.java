// Stand-in for the host application server: BootStrap, with the members this project calls.
// It locates files under the stand-in's home directory, which holds the data files the host
// would ship (lib/jdbcdrivers.xml, the JDBC driver catalogue).
package weblogic.management.bootstrap;

import java.io.File;
import java.net.URL;
import java.security.CodeSource;

public class BootStrap {
  /** System property naming the home directory of the stand-in host server. */
  public static final String HOME_PROPERTY = "weblogic.home";

  /** The home's location inside the project, used when the property is not set. */
  static final String DEFAULT_HOME = "stubs" + File.separator + "home";

  /**
   * The file or directory {@code name} under the home directory (the home itself for a null or
   * empty name). The home is the {@link #HOME_PROPERTY} system property; without it, the project's
   * {@code stubs/home} folder, looked up from the working directory ({@code mvn jetty:run} and the
   * tests run from the project root) and else from where these classes were compiled to
   * ({@code <project>/target/classes}).
   */
  public static String getPathRelativeWebLogicHome(String name) {
    File home = getHome();
    if (name == null || name.isEmpty()) {
      return home.getPath();
    }
    return new File(home, name).getPath();
  }

  /** The home directory (absolute; not checked for existence when it comes from the property). */
  public static File getHome() {
    String prop = System.getProperty(HOME_PROPERTY);
    if (prop != null && !prop.trim().isEmpty()) {
      return new File(prop.trim()).getAbsoluteFile();
    }
    File fromWorkingDir = new File(System.getProperty("user.dir"), DEFAULT_HOME).getAbsoluteFile();
    if (fromWorkingDir.isDirectory()) {
      return fromWorkingDir;
    }
    File fromClasses = homeFromClassLocation();
    return fromClasses != null ? fromClasses : fromWorkingDir;
  }

  /** {@code <project>/stubs/home} when this class was loaded from {@code <project>/target/classes}. */
  private static File homeFromClassLocation() {
    try {
      CodeSource source = BootStrap.class.getProtectionDomain().getCodeSource();
      URL location = source != null ? source.getLocation() : null;
      if (location == null || !"file".equals(location.getProtocol())) {
        return null;
      }
      File classes = new File(location.toURI());
      File target = classes.getParentFile();
      File project = target != null ? target.getParentFile() : null;
      if (project == null) {
        return null;
      }
      File home = new File(project, DEFAULT_HOME);
      return home.isDirectory() ? home : null;
    } catch (Exception e) {
      return null;
    }
  }
}
