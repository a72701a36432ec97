// Stand-in for the outside library org.glassfish.admin.rest: a described entity (model class and its properties).
package org.glassfish.admin.rest.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/** An entity in resource metadata: the name of its model class and its properties. */
public class EntityInfo {

  private final String className;
  private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

  public EntityInfo(String className) {
    this.className = className;
  }

  public String getClassName() {
    return className;
  }

  public EntityInfo addProperty(PropertyInfo property) {
    properties.add(property);
    return this;
  }

  public List<PropertyInfo> getProperties() {
    return Collections.unmodifiableList(properties);
  }

  /** The property of this name, or null. */
  public PropertyInfo getProperty(String name) {
    for (PropertyInfo p : properties) {
      if (p.getName().equals(name)) {
        return p;
      }
    }
    return null;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("class", className);
    JSONArray array = new JSONArray();
    for (PropertyInfo p : properties) {
      array.put(p.toJson());
    }
    json.put("properties", array);
    return json;
  }
}
