package weblogic.management.rest.lib.bean.utils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.glassfish.admin.rest.utils.MessageUtil;

/**
 * The formatter of the bean-tree messages for a request's locale.
 */
public class MessageUtils extends MessageUtil {

  /**
   * The locale comes from the inherited getLocale of the request, and the formatter is the one
   * BeanTextFormatter holds for that locale.
   */
  public static BeanTextFormatter beanFormatter(HttpServletRequest request) {
    return beanFormatter(getLocale(request));
  }

  public static BeanTextFormatter beanFormatter(Locale locale) {
    return BeanTextFormatter.getInstance(locale);
  }
}
