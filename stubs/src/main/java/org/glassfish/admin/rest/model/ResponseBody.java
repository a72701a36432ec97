// Stand-in for the outside library org.glassfish.admin.rest: the body of a REST response (messages and links), written as JSON.
package org.glassfish.admin.rest.model;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.Constants;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.PropertyException;
import org.glassfish.admin.rest.utils.PropertyExceptions;

/**
 * A response body: messages and links, plus whatever a subclass adds. Resources return the object
 * itself as the response entity; ResponseBodyWriter writes toJson():
 *
 * <pre>
 * { ..subclass properties..,
 *   "links":    [ {"rel": .., "href": .., "title": ..}, .. ],   (only when links are included, not empty)
 *   "messages": [ {"severity": "SUCCESS|WARNING|FAILURE", "message": .., "field": ..}, .. ]   (not empty) }
 * </pre>
 *
 * Links are included when the body was made for a request (or with includeResourceLinks true),
 * and then only those whose rel passes the links filter (when there is one).
 */
public class ResponseBody {

  private final HttpServletRequest request;
  private final boolean includeResourceLinks;
  private final JsonFilter linksFilter;
  private final List<Message> messages = new CopyOnWriteArrayList<Message>();
  private final List<ResourceLink> links = new CopyOnWriteArrayList<ResourceLink>();

  public ResponseBody(boolean includeResourceLinks) {
    this(null, includeResourceLinks, null, null);
  }

  public ResponseBody(boolean includeResourceLinks, JsonFilter linksFilter) {
    this(null, includeResourceLinks, null, linksFilter);
  }

  public ResponseBody(HttpServletRequest request) {
    this(request, true, null, null);
  }

  public ResponseBody(HttpServletRequest request, JsonFilter linksFilter) {
    this(request, true, null, linksFilter);
  }

  public ResponseBody(HttpServletRequest request, URI parentUri) {
    this(request, true, parentUri, null);
  }

  public ResponseBody(HttpServletRequest request, URI parentUri, JsonFilter linksFilter) {
    this(request, true, parentUri, linksFilter);
  }

  private ResponseBody(HttpServletRequest request, boolean includeResourceLinks, URI parentUri,
      JsonFilter linksFilter) {
    this.request = request;
    this.includeResourceLinks = includeResourceLinks;
    this.linksFilter = linksFilter;
    if (parentUri != null) {
      addParentResourceLink(parentUri);
    }
  }

  /** The request the body answers, or null. */
  public HttpServletRequest getRequest() {
    return request;
  }

  public boolean isIncludeResourceLinks() {
    return includeResourceLinks;
  }

  /** The filter the link relations must pass, or null for all. */
  public JsonFilter getLinksFilter() {
    return linksFilter;
  }

  // --- messages ---------------------------------------------------------------------------------

  public List<Message> getMessages() {
    return Collections.unmodifiableList(messages);
  }

  public ResponseBody addMessage(Message message) {
    messages.add(message);
    return this;
  }

  public ResponseBody addMessage(Message.Severity severity, String field, String message) {
    return addMessage(new Message(severity, field, message));
  }

  /** severity is SUCCESS, WARNING or FAILURE (any case); field may be null. */
  public ResponseBody addMessage(String severity, String field, String message) {
    return addMessage(new Message(Message.Severity.parse(severity), field, message));
  }

  public ResponseBody addSuccess(String message) {
    return addMessage(Message.Severity.SUCCESS, null, message);
  }

  public ResponseBody addWarning(String message) {
    return addMessage(Message.Severity.WARNING, null, message);
  }

  public ResponseBody addFailure(String message) {
    return addMessage(Message.Severity.FAILURE, null, message);
  }

  /**
   * Adds the failure messages of a throwable: one per property error for PropertyException(s),
   * the messages of a WebApplicationException's ResponseBody entity, or else the first message
   * found along the cause chain (the class name when there is none).
   */
  public ResponseBody addFailure(Throwable t) {
    if (t instanceof PropertyExceptions) {
      for (PropertyException pe : ((PropertyExceptions) t).getPropertyExceptions()) {
        addFailure(pe);
      }
      return this;
    }
    if (t instanceof PropertyException) {
      return addMessage(Message.Severity.FAILURE, ((PropertyException) t).getField(),
          t.getLocalizedMessage());
    }
    if (t instanceof WebApplicationException) {
      Object entity = ((WebApplicationException) t).getResponse().getEntity();
      if (entity instanceof ResponseBody && entity != this) {
        for (Message m : ((ResponseBody) entity).getMessages()) {
          addMessage(m);
        }
        return this;
      }
      if (entity instanceof String) {
        return addFailure((String) entity);
      }
    }
    return addFailure(getMessage(t));
  }

  private static String getMessage(Throwable t) {
    for (Throwable c = t; c != null; c = (c.getCause() == c) ? null : c.getCause()) {
      String m = c.getLocalizedMessage();
      if (m != null && !m.trim().isEmpty()) {
        return m;
      }
    }
    return (t == null) ? null : t.getClass().getName();
  }

  // --- links ------------------------------------------------------------------------------------

  public List<ResourceLink> getLinks() {
    return Collections.unmodifiableList(links);
  }

  public ResponseBody addResourceLink(ResourceLink link) {
    links.add(link);
    return this;
  }

  public ResponseBody addResourceLink(String rel, URI uri) {
    return addResourceLink(new ResourceLink(rel, null, uri));
  }

  public ResponseBody addResourceLink(String rel, String title, URI uri) {
    return addResourceLink(new ResourceLink(rel, title, uri));
  }

  /** Link "parent". */
  public ResponseBody addParentResourceLink(URI parent) {
    return addResourceLink(Constants.REL_PARENT, parent);
  }

  /** Links "self" and "canonical" to the resource itself. */
  public ResponseBody addSelfResourceLinks(URI self) {
    addResourceLink(Constants.REL_SELF, self);
    return addResourceLink(Constants.REL_CANONICAL, self);
  }

  /** Link "action" titled with the action name. */
  public ResponseBody addActionResourceLink(String action, URI uri) {
    return addResourceLink(Constants.REL_ACTION, action, uri);
  }

  // --- JSON -------------------------------------------------------------------------------------

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    populateJson(json);
    if (includeResourceLinks) {
      append(json, Constants.PROP_LINKS, getLinksJson());
    }
    append(json, Constants.PROP_MESSAGES, getMessagesJson());
    return json;
  }

  /** Adds the subclass's properties; called first by toJson(). */
  protected void populateJson(JSONObject json) throws JSONException {
  }

  /** The links that pass the links filter, one getLinkJson(..) each. */
  protected JSONArray getLinksJson() throws JSONException {
    JSONArray array = new JSONArray();
    for (ResourceLink link : links) {
      if (linksFilter == null || link.getRel() == null || linksFilter.isIncluded(link.getRel())) {
        array.put(getLinkJson(link));
      }
    }
    return array;
  }

  protected JSONObject getLinkJson(ResourceLink link) throws JSONException {
    JSONObject json = new JSONObject();
    json.put(Constants.PROP_REL, link.getRel());
    if (link.getTitle() != null) {
      json.put(Constants.PROP_TITLE, link.getTitle());
    }
    json.put(getLinkUriPropertyName(), (link.getUri() != null) ? link.getUri().toString() : null);
    return json;
  }

  /** The name of a link's URI property: "href". */
  protected String getLinkUriPropertyName() {
    return Constants.PROP_LINK_URI;
  }

  protected JSONArray getMessagesJson() throws JSONException {
    JSONArray array = new JSONArray();
    for (Message m : messages) {
      array.put(m.toJson());
    }
    return array;
  }

  /**
   * Puts a non-empty array under key. If the JSON already holds an array there (e.g. copied from
   * an entity), the result holds those elements first, then the new ones.
   */
  private static void append(JSONObject json, String key, JSONArray array) throws JSONException {
    if (array == null || array.length() == 0) {
      return;
    }
    JSONArray existing = json.optJSONArray(key);
    if (existing == null || existing.length() == 0) {
      json.put(key, array);
      return;
    }
    JSONArray merged = new JSONArray();
    for (int i = 0; i < existing.length(); i++) {
      merged.put(existing.opt(i));
    }
    for (int i = 0; i < array.length(); i++) {
      merged.put(array.opt(i));
    }
    json.put(key, merged);
  }

  @Override
  public String toString() {
    try {
      return toJson().toString();
    } catch (JSONException e) {
      return super.toString() + " (" + e + ")";
    }
  }
}
