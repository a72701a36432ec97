// Stand-in for the outside library org.glassfish.admin.rest: one described property of an entity or object type.
package org.glassfish.admin.rest.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/** A property in resource metadata: name, type, description and textual constraints. */
public class PropertyInfo {

  private final String name;
  private final TypeInfo type;
  private final String description;
  private final List<String> constraints = new ArrayList<String>();

  public PropertyInfo(String name, TypeInfo type, String description) {
    this.name = name;
    this.type = type;
    this.description = description;
  }

  public String getName() {
    return name;
  }

  public TypeInfo getType() {
    return type;
  }

  public String getDescription() {
    return description;
  }

  /** Adds a constraint such as "Read Only"; returns this property. */
  public PropertyInfo addConstraintLegacy(String constraint) {
    constraints.add(constraint);
    return this;
  }

  public List<String> getConstraints() {
    return Collections.unmodifiableList(constraints);
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("name", name);
    if (type != null) {
      json.put("type", type.toJson());
    }
    if (description != null) {
      json.put("description", description);
    }
    if (!constraints.isEmpty()) {
      json.put("constraints", new JSONArray(constraints));
    }
    return json;
  }
}
