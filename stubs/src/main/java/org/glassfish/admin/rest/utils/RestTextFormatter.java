// Stand-in for the outside library org.glassfish.admin.rest: the texts of the library's own messages.
package org.glassfish.admin.rest.utils;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Formats the generic messages of the REST layer. The texts are English; the locale is used for
 * the formatting of numbers and dates in the arguments.
 */
public class RestTextFormatter {

  private static final RestTextFormatter DEFAULT = new RestTextFormatter(Locale.getDefault());

  private final Locale locale;

  public RestTextFormatter(Locale locale) {
    this.locale = (locale != null) ? locale : Locale.getDefault();
  }

  public static RestTextFormatter getInstance() {
    return DEFAULT;
  }

  public static RestTextFormatter getInstance(Locale locale) {
    return (locale != null) ? new RestTextFormatter(locale) : DEFAULT;
  }

  public Locale getLocale() {
    return locale;
  }

  private String format(String pattern, Object... args) {
    return new MessageFormat(pattern, locale).format(args);
  }

  public String msgNotFound(String name) {
    return format("{0} was not found.", name);
  }

  public String msgCreated(String name) {
    return format("{0} was created.", name);
  }

  public String msgAlreadyExists(String name) {
    return format("{0} already exists.", name);
  }

  public String msgUpdated(String name) {
    return format("{0} was updated.", name);
  }

  public String msgDeleted(String name) {
    return format("{0} was deleted.", name);
  }

  public String msgFieldLessThanMin(String field, double min) {
    return format("The value of {0} must be at least {1}.", field, min);
  }

  public String msgMissingRequiredField(String field) {
    return format("{0} is required.", field);
  }

  public String msgUnsupportedBeanProperty(String property) {
    return format("The property {0} is not supported.", property);
  }

  public String msgInvalidValue(String field, Object value, String expectedType) {
    return format("The value \"{1}\" of {0} is not valid: a value of type {2} is expected.",
        field, String.valueOf(value), expectedType);
  }

  public String msgInvalidFilterEntry(String paramName, String entry) {
    return format("\"{1}\" is not a valid property name in {0}.", paramName, entry);
  }

  public String msgMissingRequestBody() {
    return format("The request has no body.");
  }

  public String msgMalformedJson(String detail) {
    return format("The request body is not a valid JSON object: {0}", detail);
  }

  public String msgNotMultipart(String contentType) {
    return format("A multipart/form-data request is expected, not {0}.", String.valueOf(contentType));
  }
}
