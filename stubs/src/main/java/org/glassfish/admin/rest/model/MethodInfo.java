// Stand-in for the outside library org.glassfish.admin.rest: describes one HTTP method of a resource in its metadata.
package org.glassfish.admin.rest.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * One HTTP method of a resource: description, request and response types with their
 * descriptions, media types, allowed roles and the links of the response.
 */
public class MethodInfo {

  private final String method;
  private String description;
  private String scope;
  private TypeInfo requestType;
  private TypeInfo responseType;
  private String requestDescription;
  private String responseDescription;
  private final List<String> consumes = new ArrayList<String>();
  private final List<String> produces = new ArrayList<String>();
  private final Set<String> rolesAllowed = new LinkedHashSet<String>();
  private final List<LinkInfo> links = new ArrayList<LinkInfo>();
  private boolean async;

  /** method is the HTTP method, e.g. "GET". Consumes and produces default to application/json. */
  public MethodInfo(String method) {
    this.method = method;
    consumes.add("application/json");
    produces.add("application/json");
  }

  public String getMethod() {
    return method;
  }

  public String getDescription() {
    return description;
  }

  public MethodInfo setDescription(String description) {
    this.description = description;
    return this;
  }

  /** A variant id when a resource has several methods of one kind (e.g. "/POST-upload"); may be null. */
  public String getScope() {
    return scope;
  }

  public MethodInfo setScope(String scope) {
    this.scope = scope;
    return this;
  }

  public TypeInfo getRequestType() {
    return requestType;
  }

  public MethodInfo setRequestType(TypeInfo requestType) {
    this.requestType = requestType;
    return this;
  }

  public TypeInfo getResponseType() {
    return responseType;
  }

  public MethodInfo setResponseType(TypeInfo responseType) {
    this.responseType = responseType;
    return this;
  }

  public String getRequestDescription() {
    return requestDescription;
  }

  public MethodInfo setRequestDescription(String requestDescription) {
    this.requestDescription = requestDescription;
    return this;
  }

  public String getResponseDescription() {
    return responseDescription;
  }

  public MethodInfo setResponseDescription(String responseDescription) {
    this.responseDescription = responseDescription;
    return this;
  }

  public List<String> getConsumes() {
    return Collections.unmodifiableList(consumes);
  }

  /** Replaces the media types the method consumes with this one. */
  public MethodInfo setConsumes(String mediaType) {
    consumes.clear();
    consumes.add(mediaType);
    return this;
  }

  public List<String> getProduces() {
    return Collections.unmodifiableList(produces);
  }

  /** Replaces the media types the method produces with this one. */
  public MethodInfo setProduces(String mediaType) {
    produces.clear();
    produces.add(mediaType);
    return this;
  }

  public Set<String> getRolesAllowed() {
    return Collections.unmodifiableSet(rolesAllowed);
  }

  public MethodInfo setRolesAllowed(Set<String> roles) {
    rolesAllowed.clear();
    if (roles != null) {
      rolesAllowed.addAll(roles);
    }
    return this;
  }

  /** True when the method may run as an asynchronous job. */
  public boolean isAsync() {
    return async;
  }

  public MethodInfo setAsync(boolean async) {
    this.async = async;
    return this;
  }

  public List<LinkInfo> getLinks() {
    return Collections.unmodifiableList(links);
  }

  public LinkInfo addLink(LinkInfo link) {
    links.add(link);
    return link;
  }

  public JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("method", method);
    if (scope != null) {
      json.put("scope", scope);
    }
    if (description != null) {
      json.put("description", description);
    }
    if (requestType != null) {
      json.put("request", part(requestType, requestDescription));
      json.put("consumes", new JSONArray(consumes));
    }
    if (responseType != null) {
      json.put("response", part(responseType, responseDescription));
    }
    json.put("produces", new JSONArray(produces));
    if (!rolesAllowed.isEmpty()) {
      json.put("rolesAllowed", new JSONArray(rolesAllowed));
    }
    if (async) {
      json.put("async", true);
    }
    if (!links.isEmpty()) {
      JSONArray array = new JSONArray();
      for (LinkInfo link : links) {
        array.put(link.toJson());
      }
      json.put("links", array);
    }
    return json;
  }

  private static JSONObject part(TypeInfo type, String description) throws JSONException {
    JSONObject json = new JSONObject();
    if (description != null) {
      json.put("description", description);
    }
    json.put("type", type.toJson());
    return json;
  }
}
