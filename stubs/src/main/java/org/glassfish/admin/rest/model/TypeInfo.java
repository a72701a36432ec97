// Stand-in for the outside library org.glassfish.admin.rest: describes a request/response type in resource metadata.
package org.glassfish.admin.rest.model;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/** A type in the metadata of a resource (what OPTIONS describes). toString() names the type. */
public abstract class TypeInfo {

  /** A short name such as "string", "long", "object" or "array of string". */
  public abstract String getName();

  public abstract JSONObject toJson() throws JSONException;

  @Override
  public String toString() {
    return getName();
  }
}
