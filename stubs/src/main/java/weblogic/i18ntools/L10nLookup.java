// Stand-in for the host application server: L10nLookup, finds a message catalog by name.
package weblogic.i18ntools;

import java.util.Locale;
import java.util.ResourceBundle;

import weblogic.i18n.Localizer;

public class L10nLookup {
  public static Localizer getLocalizer(Locale locale, String name, ClassLoader loader) {
    return new Localizer(ResourceBundle.getBundle(name, locale, loader));
  }
}
