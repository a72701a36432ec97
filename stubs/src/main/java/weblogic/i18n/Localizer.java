// Stand-in for the host application server: Localizer, the message patterns of one catalog.
package weblogic.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Localizer {
  private final ResourceBundle bundle;

  public Localizer(ResourceBundle bundle) {
    this.bundle = bundle;
  }

  /** The MessageFormat pattern of a message id; the id itself when the catalog lacks it. */
  public String get(String id) {
    try {
      return bundle.getString(id);
    } catch (MissingResourceException e) {
      return id;
    }
  }
}
