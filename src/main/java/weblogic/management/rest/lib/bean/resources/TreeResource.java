package weblogic.management.rest.lib.bean.resources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.MethodInfo;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

import weblogic.management.rest.lib.bean.utils.AtzUtils;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.QueryUtils;

/**
 * A resource inside a bean tree (/weblogic/{version}/{tree}/...), bean or custom: it knows its
 * parent resource, its own path segment and its path from the tree root, and has an
 * InvocationContext. Its one sub-resource locator resolves the next path segment through
 * _getSubResource.
 */
public abstract class TreeResource extends BaseResource {

  // weblogic=0, version=1, tree=2: the first segment below a tree root has index 3
  private static final int FIRST_SEGMENT_BELOW_TREE = 3;

  private TreeResource parentResource;
  private String path;
  /**
   * Empty for a tree root; newChild gives each child an unmodifiable list.
   */
  private List<String> selfPath = Collections.emptyList();
  private InvocationContext ic;

  protected TreeResource() {
  }

  /** The context of this resource; built on first use for resources made without a parent. */
  protected InvocationContext invocationContext() {
    if (ic == null) {
      try {
        // A WebApplicationException keeps its own status; any other failure becomes a 500.
        ic = createInvocationContext();
      } catch (WebApplicationException e) {
        throw e;
      } catch (Exception e) {
        throw internalServerError(e);
      }
    }
    return ic;
  }

  /** The context of a resource made without a parent. */
  protected InvocationContext createInvocationContext() throws Exception {
    // There is no bean, and the query is empty.
    return new InvocationContext(getUriInfo(), getRequest(), null, new JSONObject());
  }

  void setInvocationContext(InvocationContext ic) {
    this.ic = ic;
  }

  /** Replaces the query of this resource (a GET's query parameters, a search body). */
  protected void setQuery(JSONObject query) {
    // Goes through invocationContext(), so a resource made without a parent builds its context
    // first.
    setInvocationContext(invocationContext().withQuery(query));
  }

  /** The resource that made this one, or null. */
  public Object getParentResource() {
    return parentResource;
  }

  /** This resource's own path segment (a property, member, action or custom name). */
  public String getPath() {
    return path;
  }

  /** The path segments from the tree root to this resource. */
  public List<String> getSelfPath() {
    return selfPath;
  }

  /** The body of a GET of this resource, or null when there is nothing (answered with 404). */
  public abstract RestJsonResponseBody getRB() throws Exception;

  /** The answer to a GET with the standard query parameters: getResponse() for their query. */
  protected Response getResponse(String fields, String excludeFields, String links, String excludeLinks)
      throws Exception {
    setQuery(getQuery(fields, excludeFields, links, excludeLinks));
    return getResponse();
  }

  /** The answer to a GET: 200 with getRB(), or 404 when it is null. */
  protected Response getResponse() throws Exception {
    RestJsonResponseBody rb = getRB();
    if (rb == null) {
      // String.valueOf writes a null path as "null".
      throw notFound(formatter().msgNotFound(String.valueOf(getPath())));
    }
    return ok(rb);
  }

  /** The child resource for a path segment, or null when there is none. */
  protected Object _getSubResource(String subResourceName, JSONObject childrenQuery) throws Exception {
    return null;
  }

  /**
   * The sub-resource locator: resolves the next path segment, or answers 404. At the tree root it
   * first checks the caller against the roles that the metadata allows for the request's method.
   */
  @Path("{childName}")
  public Object getSubResource() throws Exception {
    // Only the root's locator checks roles, and every request below the root passes through it.
    if (selfPath.isEmpty()) {
      checkRolesAllowed();
    }
    String name = getChildSegment();
    // A missing next segment and an unknown child both answer 404.
    Object child = (name != null) ? _getSubResource(name, getUrlQuery()) : null;
    if (child == null) {
      throw notFound(formatter().msgNotFound(name));
    }
    return child;
  }

  /** A custom child of this resource: it keeps this resource's bean and gets the children query. */
  public Object getSubResource(Class<?> c, String name, JSONObject childrenQuery) throws Exception {
    // The child keeps this resource's context, including its bean; only the query is replaced.
    return newChild(c, name, invocationContext().withQuery(childrenQuery));
  }

  /** Makes a child resource with the given context. */
  protected Object newChild(Class<?> c, String name, InvocationContext childIc) throws Exception {
    // A child that is not a TreeResource gets no parent, path or context.
    Object child = getSubResource(c);
    if (child instanceof TreeResource) {
      TreeResource t = (TreeResource) child;
      t.parentResource = this;
      t.path = name;
      t.selfPath = Collections.unmodifiableList(childPath(name));
      t.ic = childIc;
    }
    return child;
  }

  /** The path of this resource's child with that name. */
  protected List<String> childPath(String name) {
    // A copy, so this resource's own path is not changed.
    List<String> p = new ArrayList<String>(selfPath);
    p.add(name);
    return p;
  }

  /** The URI of this resource, from its tree root and self path. */
  protected java.net.URI getSelfUri(String... segments) throws Exception {
    return PathUtils.getTreeRelativeUri(invocationContext(), selfPath, segments);
  }

  /** The URI of the parent resource. */
  protected java.net.URI getParentResourceUri() throws Exception {
    if (selfPath.isEmpty()) {
      // At the root, the parent link points to the version.
      return PathUtils.getVersionUri(invocationContext());
    }
    // Dropping the last segment gives the parent: [servers, s1] gives [servers].
    return PathUtils.getTreeRelativeUri(invocationContext(), selfPath.subList(0, selfPath.size() - 1));
  }

  /**
   * Adds the children a search query asks for ("children": {"<name>": {<query>}}) to the entity of
   * rb, each as the body its own resource gives for that query. Unknown children are left out.
   */
  protected void addChildren(RestJsonResponseBody rb) throws Exception {
    Map<String, JSONObject> children = QueryUtils.getChildren(getRequest(), invocationContext().query());
    // With no "children" query, or no entity in rb, the body is left unchanged.
    if (children == null || rb.getEntity() == null) {
      return;
    }
    for (Map.Entry<String, JSONObject> e : children.entrySet()) {
      RestJsonResponseBody childRb = getChildRB(e.getKey(), e.getValue());
      if (childRb != null) {
        // A child body is stored under its requested name and replaces any property of that name.
        rb.getEntity().put(e.getKey(), childRb.toJson());
      }
    }
  }

  /**
   * The "items" of a collection's GET: for each member id (read after the query is checked) that
   * the query's "name" list selects, the body its resource gives for the members' query.
   */
  protected JSONArray getItems(JSONObject query, Callable<? extends Iterable<String>> ids) throws Exception {
    // A null list means every member is included. The list is read and checked before any identity
    // is read.
    Collection<String> names = QueryUtils.getIdentities(getRequest(), QueryUtils.NAME, query);
    // Every member is given the same query.
    JSONObject memberQuery = QueryUtils.getChildrenQuery(query);
    JSONArray items = new JSONArray();
    for (String id : ids.call()) {
      // Items follow the order of the ids, not the name list. Names that match no id are ignored.
      if (names != null && !names.contains(id)) {
        continue;
      }
      RestJsonResponseBody memberRb = getChildRB(id, memberQuery);
      // Members whose resource gives no body are left out.
      if (memberRb != null) {
        items.put(memberRb.toJson());
      }
    }
    return items;
  }

  /** The body of the child resource for a path segment and query; null when there is none. */
  protected RestJsonResponseBody getChildRB(String name, JSONObject query) throws Exception {
    Object child = _getSubResource(name, query);
    // Only TreeResource children can give a body.
    return (child instanceof TreeResource) ? ((TreeResource) child).getRB() : null;
  }

  // 403 unless the caller has a role that the metadata of the addressed resource allows for the method
  private void checkRolesAllowed() throws Exception {
    ResourceMetaData rmd = getResourceMetaData();
    Set<String> roles = new HashSet<String>();
    // Roles are merged from every method entry for the request's method, e.g. "POST" and "POST#2",
    // so a role allowed by any one of them is enough. With no metadata or no matching method, an
    // empty set is passed on.
    for (MethodInfo m : (rmd != null) ? rmd.methods() : Collections.<MethodInfo>emptyList()) {
      if (m.getMethod().equals(getRequest().getMethod())) {
        roles.addAll(m.getRolesAllowed());
      }
    }
    AtzUtils.checkRolesAllowed(invocationContext(), roles);
  }

  // the path segment after this resource's own
  private String getChildSegment() {
    List<PathSegment> segments = getUriInfo().getPathSegments();
    // For /weblogic/{version}/edit/servers/s1, the index at the root is 3 ("servers"); one level
    // down it is 4 ("s1").
    int index = FIRST_SEGMENT_BELOW_TREE + selfPath.size();
    return (index < segments.size()) ? segments.get(index).getPath() : null;
  }
}
