package weblogic.management.rest.lib.bean.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.UriInfo;

import org.codehaus.jettison.json.JSONObject;

/**
 * What a bean-tree resource acts on: one bean, in one bean tree, for one request, with the query
 * (fields, links, children ...) that shapes its answer. Instances are not changed once handed
 * out, except by setSync(); the clone methods make changed copies.
 */
public class InvocationContext {

  private final UriInfo uriInfo;
  private final HttpServletRequest request;
  private Object bean;
  private JSONObject query;
  private String tree;
  private List<String> beanPath;
  private boolean unfiltered;
  private boolean sync;

  public InvocationContext(UriInfo uriInfo, HttpServletRequest request, Object bean, JSONObject query)
      throws Exception {
    this(uriInfo, request, bean, query, null);
  }

  public InvocationContext(UriInfo uriInfo, HttpServletRequest request, Object bean, JSONObject query, String tree)
      throws Exception {
    this.uriInfo = uriInfo;
    this.request = request;
    this.bean = bean;
    this.query = query;
    // A tree passed in wins over the one in the URI.
    this.tree = (tree != null) ? tree : treeFromPath(uriInfo);
  }

  private InvocationContext(InvocationContext other) {
    this.uriInfo = other.uriInfo;
    this.request = other.request;
    this.bean = other.bean;
    this.query = other.query;
    this.tree = other.tree;
    // The copy shares the query object with the original. A path list set by withBean is
    // read-only.
    this.beanPath = other.beanPath;
    this.unfiltered = other.unfiltered;
    this.sync = other.sync;
  }

  public HttpServletRequest request() {
    return request;
  }

  public UriInfo uriInfo() {
    return uriInfo;
  }

  /** The bean; for a collection resource, the bean that owns the collection. May be null. */
  public Object bean() {
    return bean;
  }

  /** The query of this resource; never null ({} for a plain request). */
  public JSONObject query() {
    if (unfiltered) {
      // A new {} on each call, so anything written into it is lost.
      return new JSONObject();
    }
    return query != null ? query : new JSONObject();
  }

  /** The bean tree (edit, domainConfig, serverConfig, domainRuntime, serverRuntime), or null. */
  public String tree() {
    return tree;
  }

  /** The REST version name of the request, e.g. "latest". */
  public String versionName() {
    List<PathSegment> segments = uriInfo.getPathSegments();
    // The version is the second path segment: segments [x, latest, edit, servers] give "latest".
    // Fewer than two segments give null.
    return segments.size() > 1 ? segments.get(1).getPath() : null;
  }

  /** A copy for another bean, with the same request, tree, query and flags. */
  public InvocationContext clone(Object bean) {
    InvocationContext ic = new InvocationContext(this);
    ic.bean = bean;
    // The known path belonged to the previous bean, so it is dropped and worked out again when
    // needed.
    ic.beanPath = null;
    return ic;
  }

  /** A copy that filters nothing: every property and every link. */
  public InvocationContext unfiltered() {
    InvocationContext ic = new InvocationContext(this);
    ic.unfiltered = true;
    return ic;
  }

  /** Asks actions run through this context (and calls it forwards) to complete before answering. */
  public InvocationContext setSync() {
    // Changes this context, not a copy. Copies made afterwards carry the flag; copies made before
    // do not.
    sync = true;
    return this;
  }

  public boolean isSync() {
    return sync;
  }

  /** A copy with another query. */
  public InvocationContext withQuery(JSONObject query) {
    InvocationContext ic = new InvocationContext(this);
    ic.query = query;
    // Clears an earlier unfiltered() so the new query takes effect.
    ic.unfiltered = false;
    return ic;
  }

  /** A copy in another bean tree. */
  public InvocationContext withTree(String tree) {
    InvocationContext ic = new InvocationContext(this);
    ic.tree = tree;
    return ic;
  }

  /** A copy for a bean whose path in the tree is known (from walking the tree). */
  public InvocationContext withBean(Object bean, List<String> beanPath) {
    InvocationContext ic = new InvocationContext(this);
    ic.bean = bean;
    // Copied and made read-only, so later changes to the caller's list do not show.
    ic.beanPath = (beanPath != null) ? Collections.unmodifiableList(new ArrayList<String>(beanPath)) : null;
    return ic;
  }

  /** The path of the bean in the tree when it is known from walking, else null. */
  public List<String> knownBeanPath() {
    return beanPath;
  }

  private static String treeFromPath(UriInfo uriInfo) {
    if (uriInfo == null) {
      return null;
    }
    List<PathSegment> segments = uriInfo.getPathSegments();
    if (segments.size() > 2) {
      // The third segment names the tree: [x, latest, edit, servers] give "edit". A segment that
      // is not a tree name gives null.
      String name = segments.get(2).getPath();
      if (TreeUtils.isTreeName(name)) {
        return name;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return "InvocationContext[tree=" + tree + ", bean=" + bean + ", query=" + query + "]";
  }
}
