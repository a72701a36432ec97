// Stand-in for the outside library org.glassfish.admin.rest: a JSON object type (with its properties) in resource metadata.
package org.glassfish.admin.rest.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/** A JSON object with a description and (optionally) a list of described properties. */
public class ObjectTypeInfo extends TypeInfo {

  private final String description;
  private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

  public ObjectTypeInfo(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public ObjectTypeInfo addProperty(PropertyInfo property) {
    properties.add(property);
    return this;
  }

  public List<PropertyInfo> getProperties() {
    return Collections.unmodifiableList(properties);
  }

  @Override
  public String getName() {
    return "object";
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("type", "object");
    if (description != null) {
      json.put("description", description);
    }
    if (!properties.isEmpty()) {
      JSONArray array = new JSONArray();
      for (PropertyInfo p : properties) {
        array.put(p.toJson());
      }
      json.put("properties", array);
    }
    return json;
  }
}
