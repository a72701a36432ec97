package weblogic.management.rest.lib.bean.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The versions of the bean-tree REST API. A version is addressed by its name, or by "latest" for
 * the newest one.
 */
public class SupportedVersions {

  /** The name that always addresses the newest version. */
  public static final String LATEST_ALIAS = "latest";

  /** The newest version's name. */
  public static final String LATEST_VERSION_NAME = "12.2.1.3.0";

  /**
   * A name's index is its version number, so the newest name must stay at index
   * LATEST_VERSION_NUMBER.
   */
  private static final List<String> VERSION_NAMES = Collections.unmodifiableList(Arrays.asList(
      LATEST_VERSION_NAME));

  /** The newest version's number: its index in getVersionNames(). */
  public static final int LATEST_VERSION_NUMBER = 0;

  protected SupportedVersions() {
  }

  /** The version names, indexed by version number. */
  public static List<String> getVersionNames() {
    return VERSION_NAMES;
  }

  /** The number of a version name or alias, or -1 when there is no such version. */
  public static int getVersionNumber(String name) {
    if (LATEST_ALIAS.equals(name)) {
      return LATEST_VERSION_NUMBER;
    }
    // An unknown name, including null, gives -1.
    return VERSION_NAMES.indexOf(name);
  }
}
