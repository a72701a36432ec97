/*
 * Produces the user-facing texts of bean-tree failures, with each method passing a fixed English
 * pattern and its arguments through MessageFormat in one locale.
 */
package weblogic.management.rest.lib.bean.utils;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * The texts of the bean-tree messages.
 */
public class BeanTextFormatter {

  private final Locale locale;

  public BeanTextFormatter(Locale locale) {
    // A null locale falls back to the JVM default, which then governs how MessageFormat renders
    // the arguments.
    this.locale = (locale != null) ? locale : Locale.getDefault();
  }

  public static BeanTextFormatter getInstance(Locale locale) {
    // Returns a new formatter on every call; nothing is cached or shared.
    return new BeanTextFormatter(locale);
  }

  private String format(String pattern, Object... args) {
    // A MessageFormat is built for each message; in its patterns a single quote starts quoted
    // text, so a literal apostrophe must be written as two.
    return new MessageFormat(pattern, locale).format(args);
  }

  public String msgActivateFailed() {
    return format("The changes could not be activated.");
  }

  public String msgCancelEditFailed() {
    return format("The edit session could not be cancelled.");
  }

  public String msgResolveFailed() {
    return format("The changes could not be resolved.");
  }

  public String msgStartEditFailed() {
    return format("The edit session could not be started.");
  }

  public String msgInvalidQueryPropertyNotAnArray(String property) {
    return format("The query property {0} must be an array.", property);
  }

  public String msgInvalidQueryPropertyContainsNonObjects(String property) {
    return format("The query property {0} must only contain objects.", property);
  }

  public String msgInvalidQueryPropertyNotAnObject(String property) {
    return format("The query property {0} must be an object.", property);
  }

  public String msgMethodNotAllowed(String method) {
    return format("The method {0} is not allowed on this resource.", method);
  }

  public String msgReadOnlyProperty(String property) {
    return format("The property {0} cannot be modified.", property);
  }

  public String msgUnknownProperty(String property) {
    return format("The property {0} does not exist.", property);
  }

  public String msgInvalidPropertyValue(String property, String value) {
    // Arguments are placed by index, so ("port", "abc") gives "The value abc is not valid for the
    // property port."
    return format("The value {1} is not valid for the property {0}.", property, value);
  }

  public String msgMissingName() {
    return format("The name of the new item is required.");
  }

  public String msgNoMatchingOperation(String operation) {
    return format("No form of the operation {0} takes the given arguments.", operation);
  }

  public String msgMissingArgument(String operation, String argument) {
    // The operation is {0} and the argument {1}, so ("deploy", "path") gives "The operation deploy
    // needs the argument path."
    return format("The operation {0} needs the argument {1}.", operation, argument);
  }
}
