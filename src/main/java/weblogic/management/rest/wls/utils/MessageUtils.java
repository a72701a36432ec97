package weblogic.management.rest.wls.utils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.glassfish.admin.rest.utils.MessageUtil;

/**
 * Utility methods for generating human readable messages.
 * This class extends MessageUtil with WLS specific message formatters.
 */
public class MessageUtils extends MessageUtil
{
    public static WlsTextTextFormatter wlsFormatter(HttpServletRequest request)
    {
        return wlsFormatter(getLocale(request));
    }

    public static WlsTextTextFormatter wlsFormatter(Locale locale)
    {
        // A null locale, for example when the request gives none, falls back to the default
        // formatter instance.
        return (locale != null) ? WlsTextTextFormatter.getInstance(locale) : WlsTextTextFormatter.getInstance();
    }
}
