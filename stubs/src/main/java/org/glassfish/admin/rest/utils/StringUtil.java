// Stand-in for the outside library org.glassfish.admin.rest: small string helpers.
package org.glassfish.admin.rest.utils;

public final class StringUtil {

  private StringUtil() {
  }

  /** True for null and for the empty string. */
  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }
}
