// Stand-in for the outside library org.glassfish.admin.rest: a response body whose payload is a list of RestModels.
package org.glassfish.admin.rest.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.UriInfo;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.Constants;
import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.utils.JsonUtil;

/**
 * A response body carrying a collection: "items" holds itemToJson(..) of every added item, in
 * order. Each item has a key (its name in the collection), a URI and a collection name (the
 * relation of links to it; by default the one given to the constructor).
 */
public class RestCollectionResponseBody<T extends RestModel> extends ResponseBody {

  private final UriInfo uriInfo;
  private final String collectionName;
  private final List<ItemInfo> items = new ArrayList<ItemInfo>();

  /** collectionName may be null; uriInfo gives the item URIs of keyed items. */
  public RestCollectionResponseBody(HttpServletRequest request, UriInfo uriInfo,
      String collectionName) {
    super(request);
    this.uriInfo = uriInfo;
    this.collectionName = collectionName;
  }

  public String getCollectionName() {
    return collectionName;
  }

  /** Adds an item named key (may be null) at getItemUri(uriInfo, key). */
  public RestCollectionResponseBody<T> addItem(T item, String key) {
    URI uri = (key != null && uriInfo != null) ? getItemUri(uriInfo, key) : null;
    return addItem(item, collectionName, key, uri);
  }

  public RestCollectionResponseBody<T> addItem(T item, String key, URI uri) {
    return addItem(item, collectionName, key, uri);
  }

  public RestCollectionResponseBody<T> addItem(T item, String collectionName, String key, URI uri) {
    synchronized (items) {
      items.add(new ItemInfo(item, collectionName, key, uri));
    }
    return this;
  }

  public List<ItemInfo> getItemInfos() {
    synchronized (items) {
      return Collections.unmodifiableList(new ArrayList<ItemInfo>(items));
    }
  }

  @Override
  protected void populateJson(JSONObject json) throws JSONException {
    JSONArray array = new JSONArray();
    for (ItemInfo ii : getItemInfos()) {
      array.put(itemToJson(ii.getItem(), ii.getCollectionName(), ii.getName(), ii.getUri()));
    }
    json.put(Constants.PROP_ITEMS, array);
  }

  /** The JSON of one item: its set properties, plus a "self" link when it has a URI. */
  protected JSONObject itemToJson(RestModel item, String collectionName, String key, URI uri)
      throws JSONException {
    JSONObject json = JsonUtil.getJsonForRestModel(item, true);
    if (json == null) {
      json = new JSONObject();
    }
    if (uri != null && isIncludeResourceLinks()) {
      JSONArray links = new JSONArray();
      links.put(getLinkJson(new ResourceLink(Constants.REL_SELF, key, uri)));
      json.put(Constants.PROP_LINKS, links);
    }
    return json;
  }

  /** The URI of the item named key: the request path plus key. */
  protected URI getItemUri(UriInfo uriInfo, String key) {
    return uriInfo.getAbsolutePathBuilder().segment(key).build();
  }

  /** One added item. */
  public static class ItemInfo {
    private final RestModel item;
    private final String collectionName;
    private final String name;
    private final URI uri;

    public ItemInfo(RestModel item, String collectionName, String name, URI uri) {
      this.item = item;
      this.collectionName = collectionName;
      this.name = name;
      this.uri = uri;
    }

    public RestModel getItem() {
      return item;
    }

    public String getCollectionName() {
      return collectionName;
    }

    /** The key of the item in the collection; may be null. */
    public String getName() {
      return name;
    }

    public URI getUri() {
      return uri;
    }
  }
}
