// Stand-in for the outside library org.glassfish.admin.rest: a response body whose payload is one RestModel.
package org.glassfish.admin.rest.model;

import java.net.URI;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.JsonUtil;

/**
 * A response body carrying one model. The set properties of the entity (Confidential values
 * hidden) are written at the top level; a null entity writes nothing.
 */
public class RestModelResponseBody<T extends RestModel> extends ResponseBody {

  private T entity;

  public RestModelResponseBody(HttpServletRequest request) {
    super(request);
  }

  public RestModelResponseBody(HttpServletRequest request, URI parentUri) {
    super(request, parentUri);
  }

  public RestModelResponseBody(HttpServletRequest request, URI parentUri, JsonFilter linksFilter) {
    super(request, parentUri, linksFilter);
  }

  public T getEntity() {
    return entity;
  }

  public RestModelResponseBody<T> setEntity(T entity) {
    this.entity = entity;
    return this;
  }

  @Override
  protected void populateJson(JSONObject json) throws JSONException {
    populateItemJson(json);
  }

  /** Writes the entity into the response JSON. */
  protected void populateItemJson(JSONObject responseJson) throws JSONException {
    JSONObject item = JsonUtil.getJsonForRestModel(entity, true);
    if (item != null) {
      for (Iterator<?> i = item.keys(); i.hasNext();) {
        String key = (String) i.next();
        responseJson.put(key, item.opt(key));
      }
    }
  }
}
