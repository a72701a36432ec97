// Stand-in for the outside library org.glassfish.admin.rest: a link documented in the metadata of a resource method.
package org.glassfish.admin.rest.model;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * A link a method's response carries: its relation, the (relative) path of the target and a
 * title. linkToUri false means the path is only documented, not rendered as a link to the target.
 */
public class LinkInfo {

  private final String rel;
  private final String path;
  private final String title;
  private boolean linkToUri = true;

  public LinkInfo(String rel, String path, String title) {
    this.rel = rel;
    this.path = path;
    this.title = title;
  }

  public String getRel() {
    return rel;
  }

  public String getPath() {
    return path;
  }

  public String getTitle() {
    return title;
  }

  public boolean isLinkToUri() {
    return linkToUri;
  }

  public LinkInfo setLinkToUri(boolean linkToUri) {
    this.linkToUri = linkToUri;
    return this;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("rel", rel);
    if (path != null) {
      json.put("path", path);
    }
    if (title != null) {
      json.put("title", title);
    }
    json.put("linkToUri", linkToUri);
    return json;
  }
}
