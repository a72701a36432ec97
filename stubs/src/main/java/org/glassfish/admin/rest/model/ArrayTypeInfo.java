// Stand-in for the outside library org.glassfish.admin.rest: an array type in resource metadata.
package org.glassfish.admin.rest.model;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/** An array whose elements have the given type. */
public class ArrayTypeInfo extends TypeInfo {

  private final TypeInfo elementType;

  public ArrayTypeInfo(TypeInfo elementType) {
    this.elementType = elementType;
  }

  public TypeInfo getElementType() {
    return elementType;
  }

  @Override
  public String getName() {
    return "array of " + elementType;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("type", "array");
    if (elementType != null) {
      json.put("items", elementType.toJson());
    }
    return json;
  }
}
