// Stand-in for the outside library org.glassfish.admin.rest: locale and message formatter of a request.
package org.glassfish.admin.rest.utils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Message helpers. Project classes extend it to add their own formatters.
 */
public class MessageUtil {

  public MessageUtil() {
  }

  /**
   * The locale the client asked for with Accept-Language, or null when the request names none
   * (or there is no request).
   */
  public static Locale getLocale(HttpServletRequest request) {
    if (request == null) {
      return null;
    }
    try {
      if (request.getHeader("Accept-Language") == null) {
        return null;
      }
      return request.getLocale();
    } catch (RuntimeException e) {
      // The request is no longer usable (for example read after it completed).
      return null;
    }
  }

  public static RestTextFormatter formatter(HttpServletRequest request) {
    return RestTextFormatter.getInstance(getLocale(request));
  }

  public static RestTextFormatter formatter(Locale locale) {
    return RestTextFormatter.getInstance(locale);
  }
}
