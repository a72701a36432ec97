// Stand-in for the outside library org.glassfish.admin.rest: a response body whose payload is plain JSON.
package org.glassfish.admin.rest.model;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.Constants;
import org.glassfish.admin.rest.utils.JsonFilter;

/**
 * A response body carrying a JSON entity (its properties are written at the top level) and/or a
 * JSON array of entities (written as "items"), next to the links and messages.
 */
public class RestJsonResponseBody extends ResponseBody {

  private volatile JSONObject entity;
  private volatile JSONArray entities;

  public RestJsonResponseBody(HttpServletRequest request) {
    super(request);
  }

  /** linksFilter selects the links by relation; null keeps all. */
  public RestJsonResponseBody(HttpServletRequest request, JsonFilter linksFilter) {
    super(request, linksFilter);
  }

  /** The entity object itself (later changes to it are written too); may be null. */
  public JSONObject getEntity() {
    return entity;
  }

  public void setEntity(JSONObject entity) {
    this.entity = entity;
  }

  /** The items array itself; may be null. */
  public JSONArray getEntities() {
    return entities;
  }

  public void setEntities(JSONArray entities) {
    this.entities = entities;
  }

  @Override
  protected void populateJson(JSONObject json) throws JSONException {
    JSONObject e = entity;
    if (e != null) {
      for (Iterator<?> i = e.keys(); i.hasNext();) {
        String key = (String) i.next();
        json.put(key, e.opt(key));
      }
    }
    if (entities != null) {
      json.put(Constants.PROP_ITEMS, entities);
    }
  }
}
