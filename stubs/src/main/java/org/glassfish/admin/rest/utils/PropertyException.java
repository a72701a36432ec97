// Stand-in for the outside library org.glassfish.admin.rest: an error tied to one named property (field).
package org.glassfish.admin.rest.utils;

/**
 * A failure concerning one property. The field name is reported next to the message in the
 * "messages" array of a response body.
 */
public class PropertyException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String field;

  public PropertyException(String field, String message) {
    this(field, message, null);
  }

  public PropertyException(String field, String message, Throwable cause) {
    super(message, cause);
    this.field = field;
  }

  public String getField() {
    return field;
  }
}
