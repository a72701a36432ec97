// Stand-in for the host application server: ApplicationVersionUtils, the version strings of
// applications and libraries, read from the META-INF/MANIFEST.MF of an archive or exploded directory.
// An application version is the manifest's "Weblogic-Application-Version". A library is a unit whose
// manifest has an "Extension-Name"; its version id joins "Specification-Version" and
// "Implementation-Version" as "spec@impl" ("spec" alone, or "@impl" alone, when only one is given).
package weblogic.application.utils;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import weblogic.deploy.api.model.internal.ArchiveSource;

public class ApplicationVersionUtils {
  public static final String APPLICATION_VERSION = "Weblogic-Application-Version";

  private static final char SEPARATOR = '@';

  /** The implementation version in a library version id ("spec@impl"), or null. */
  public static String getLibImplVersion(String name) {
    if (name == null) {
      return null;
    }
    int at = name.indexOf(SEPARATOR);
    return at < 0 ? null : emptyToNull(name.substring(at + 1));
  }

  /** The specification version in a library version id ("spec@impl"), or null. */
  public static String getLibSpecVersion(String name) {
    if (name == null) {
      return null;
    }
    int at = name.indexOf(SEPARATOR);
    return emptyToNull(at < 0 ? name : name.substring(0, at));
  }

  /**
   * The library version id of the unit at this path ("spec@impl"), or null when it is not a library
   * (no Extension-Name), has no version, or cannot be read.
   */
  public static String getLibVersionId(String name) {
    Attributes main = mainAttributes(name);
    if (main == null || emptyToNull(main.getValue(Attributes.Name.EXTENSION_NAME)) == null) {
      return null;
    }
    String spec = emptyToNull(main.getValue(Attributes.Name.SPECIFICATION_VERSION));
    String impl = emptyToNull(main.getValue(Attributes.Name.IMPLEMENTATION_VERSION));
    if (spec == null && impl == null) {
      return null;
    }
    return (spec == null ? "" : spec) + (impl == null ? "" : SEPARATOR + impl);
  }

  /** The application version of the unit at this path, or null when its manifest has none. */
  public static String getManifestVersion(String name) {
    Attributes main = mainAttributes(name);
    return main == null ? null : emptyToNull(main.getValue(APPLICATION_VERSION));
  }

  /** The library name (Extension-Name) of the unit at this path, or null when it is not a library. */
  public static String getLibraryName(String name) {
    Attributes main = mainAttributes(name);
    return main == null ? null : emptyToNull(main.getValue(Attributes.Name.EXTENSION_NAME));
  }

  private static Attributes mainAttributes(String path) {
    if (path == null || path.length() == 0) {
      return null;
    }
    File file = new File(path);
    if (!file.exists()) {
      return null;
    }
    try (ArchiveSource source = ArchiveSource.open(file)) {
      Manifest manifest = source.getManifest();
      return manifest == null ? null : manifest.getMainAttributes();
    } catch (IOException e) {
      return null;
    }
  }

  private static String emptyToNull(String s) {
    if (s == null) {
      return null;
    }
    String t = s.trim();
    return t.length() == 0 ? null : t;
  }
}
