// Stand-in for the outside library org.glassfish.admin.rest: one message (severity, text, optional field) of a response body.
package org.glassfish.admin.rest.model;

import java.util.Locale;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.Constants;

/** A message of a response body; JSON {"severity": .., "message": .., "field": ..}. */
public class Message {

  public enum Severity {
    SUCCESS, WARNING, FAILURE;

    /** The severity of this name (any case); FAILURE for anything unknown or null. */
    public static Severity parse(String name) {
      if (name != null) {
        for (Severity s : values()) {
          if (s.name().equalsIgnoreCase(name.trim())) {
            return s;
          }
        }
      }
      return FAILURE;
    }
  }

  private final Severity severity;
  private final String field;
  private final String message;

  public Message(Severity severity, String message) {
    this(severity, null, message);
  }

  public Message(Severity severity, String field, String message) {
    this.severity = (severity != null) ? severity : Severity.FAILURE;
    this.field = field;
    this.message = message;
  }

  public Severity getSeverity() {
    return severity;
  }

  /** The property the message is about, or null. */
  public String getField() {
    return field;
  }

  /** The text; may be null. */
  public String getMessage() {
    return message;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put(Constants.PROP_SEVERITY, severity.name());
    if (message != null) {
      json.put(Constants.PROP_MESSAGE, message);
    }
    if (field != null) {
      json.put(Constants.PROP_FIELD, field);
    }
    return json;
  }

  @Override
  public String toString() {
    return severity.name().toLowerCase(Locale.ENGLISH) + (field != null ? " [" + field + "]" : "")
        + ": " + message;
  }
}
