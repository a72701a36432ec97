/*
 * Gets the localized custom-bean message formatter for the locale of a servlet request. Uses the
 * formatter's default instance when the locale is null.
 */
package weblogic.management.rest.bean.utils.custom;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.glassfish.admin.rest.utils.MessageUtil;

public class MessageUtils extends MessageUtil  
{
  public static CustomBeanTextTextFormatter customBeanFormatter(HttpServletRequest request)
  { 
    return customBeanFormatter(getLocale(request));
  }
  
  public static CustomBeanTextTextFormatter customBeanFormatter(Locale locale)
  { 
    return locale != null ? CustomBeanTextTextFormatter.getInstance(locale) : CustomBeanTextTextFormatter.getInstance();
  }
}
