package weblogic.management.rest.lib.bean.resources;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.composite.CompositeResource;
import org.glassfish.admin.rest.model.MethodInfo;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.utils.ExceptionUtil;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.lib.bean.utils.BeanTextFormatter;
import weblogic.management.rest.lib.bean.utils.MessageUtils;
import weblogic.management.rest.lib.bean.utils.PartitionUtils;
import weblogic.management.rest.lib.bean.utils.QueryUtils;

/**
 * The base of the bean-tree REST resources: the standard query parameters, the bean message
 * formatter, the OPTIONS answer (from the resource metadata of the request's path) and the answer
 * to methods a resource does not support (405 with an Allow header).
 *
 * It declares no JAX-RS methods itself; subclasses map their verbs to options(), post(), put()
 * and delete().
 */
public abstract class BaseResource extends CompositeResource {

  /** The class whose static newResourceMetaData(request, partitioned) builds the metadata root. */
  private static final String ROOT_METADATA_CLASS =
      "weblogic.management.rest.bean.resources.custom.VersionsResourceMetaData";

  protected BaseResource() {
  }

  /** The query of the four standard query parameters; {} when none is given. */
  protected JSONObject getQuery(String fields, String excludeFields, String links, String excludeLinks)
      throws Exception {
    return QueryUtils.getQuery(fields, excludeFields, links, excludeLinks);
  }

  /** The query of the standard query parameters of this request. */
  protected JSONObject getUrlQuery() throws Exception {
    MultivaluedMap<String, String> qp = getUriInfo().getQueryParameters();
    return getQuery(qp.getFirst(QueryUtils.FIELDS), qp.getFirst(QueryUtils.EXCLUDE_FIELDS),
        qp.getFirst(QueryUtils.LINKS), qp.getFirst(QueryUtils.EXCLUDE_LINKS));
  }

  protected JsonFilter getPropertiesFilter(JSONObject query) throws Exception {
    return QueryUtils.getPropertiesFilter(getRequest(), query);
  }

  protected JsonFilter getLinksFilter(JSONObject query) throws Exception {
    return QueryUtils.getLinksFilter(getRequest(), query);
  }

  /** The formatter of the bean-tree messages. */
  protected BeanTextFormatter beanFormatter() {
    return MessageUtils.beanFormatter(getRequest());
  }

  /** The application's base URI followed by the segments. */
  protected URI getUri(String... segments) {
    UriBuilder b = getUriInfo().getBaseUriBuilder();
    // With null segments the answer is the bare base URI. UriBuilder.segment encodes each segment,
    // so a "/" inside one does not split it.
    if (segments != null) {
      for (String s : segments) {
        b.segment(s);
      }
    }
    return b.build();
  }

  /** Logs t and throws a 500 whose body carries it. */
  protected WebApplicationException internalServerError(Throwable t) {
    // The error is logged before anything is thrown.
    ExceptionUtil.log(getRequest(), t);
    if (t instanceof WebApplicationException) {
      // A WebApplicationException keeps its own status instead of becoming a 500.
      throw (WebApplicationException) t;
    }
    ResponseBody rb = responseBody();
    rb.addFailure(t);
    // It always throws, so callers can write "throw internalServerError(t)" to satisfy the
    // compiler.
    throw new WebApplicationException(t, ExceptionUtil.errorResponse(Response.Status.INTERNAL_SERVER_ERROR, rb));
  }

  protected boolean supportsGet() throws Exception {
    return true;
  }

  protected boolean supportsPost() throws Exception {
    return false;
  }

  protected boolean supportsPut() throws Exception {
    return false;
  }

  protected boolean supportsDelete() throws Exception {
    return false;
  }

  /** The answer to POST where this resource does not support it: 405. */
  protected Response post() throws Exception {
    return methodNotAllowed("POST");
  }

  protected Response put() throws Exception {
    return methodNotAllowed("PUT");
  }

  protected Response delete() throws Exception {
    return methodNotAllowed("DELETE");
  }

  /** 405 with the methods this resource allows. */
  protected Response methodNotAllowed(String method) throws Exception {
    ResponseBody rb = responseBody();
    rb.addFailure(beanFormatter().msgMethodNotAllowed(method));
    // The Allow header comes from the supportsX hooks. The default hooks give "GET, OPTIONS".
    return Response.status(Response.Status.METHOD_NOT_ALLOWED).header("Allow", allowHeader(getAllowedMethods()))
        .entity(rb).type(MediaType.APPLICATION_JSON_TYPE).build();
  }

  /** The methods the supportsX() hooks allow, with OPTIONS. */
  protected Set<String> getAllowedMethods() throws Exception {
    Set<String> methods = new LinkedHashSet<String>();
    if (supportsGet()) {
      methods.add("GET");
    }
    if (supportsPost()) {
      methods.add("POST");
    }
    if (supportsPut()) {
      methods.add("PUT");
    }
    if (supportsDelete()) {
      methods.add("DELETE");
    }
    // OPTIONS is always listed because options() answers on every resource.
    methods.add("OPTIONS");
    return methods;
  }

  /**
   * The OPTIONS answer: the metadata of the resource at this request's path (its methods,
   * entities and children), or, where there is none, the methods it allows.
   */
  protected Response options() throws Exception {
    ResourceMetaData rmd = getResourceMetaData();
    JSONObject json;
    Set<String> allowed;
    if (rmd != null) {
      json = rmd.toJson();
      allowed = new LinkedHashSet<String>();
      // Methods come from the metadata, not the supportsX hooks. The set collapses several POST
      // overloads into one "POST".
      for (MethodInfo m : rmd.methods()) {
        allowed.add(m.getMethod());
      }
      allowed.add("OPTIONS");
    } else {
      allowed = getAllowedMethods();
      // Without metadata the body is only the method list, e.g.
      // {"methods":[{"method":"GET"},{"method":"OPTIONS"}]}.
      json = new JSONObject();
      JSONArray methods = new JSONArray();
      for (String m : allowed) {
        JSONObject method = new JSONObject();
        method.put("method", m);
        methods.put(method);
      }
      json.put("methods", methods);
    }
    return Response.ok(json.toString(), MediaType.APPLICATION_JSON_TYPE).header("Allow", allowHeader(allowed))
        .build();
  }

  /**
   * The metadata of the resource this request addresses, found by walking the metadata tree from
   * its root along the request's path segments; null when the path leaves the tree.
   */
  protected ResourceMetaData getResourceMetaData() throws Exception {
    ResourceMetaData rmd = newRootResourceMetaData();
    if (rmd == null) {
      return null;
    }
    List<PathSegment> segments = getUriInfo().getPathSegments();
    // Segment 0 is the one the root metadata stands for, so the walk starts at 1. It stops as soon
    // as a segment has no child.
    for (int i = 1; i < segments.size() && rmd != null; i++) {
      String segment = segments.get(i).getPath();
      // Empty segments, such as the one a trailing slash leaves, are skipped.
      if (segment.isEmpty()) {
        continue;
      }
      rmd = rmd.findChild(segment);
    }
    return rmd;
  }

  private ResourceMetaData newRootResourceMetaData() throws Exception {
    Class<?> c;
    try {
      // Loaded by name with this class's loader. A missing class means no metadata, and OPTIONS
      // falls back to the allowed methods.
      c = Class.forName(ROOT_METADATA_CLASS, true, BaseResource.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      return null;
    }
    Method m = c.getMethod("newResourceMetaData", javax.servlet.http.HttpServletRequest.class, boolean.class);
    try {
      return (ResourceMetaData) m.invoke(null, getRequest(), PartitionUtils.isPartitioned());
    } catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      // The operation's own exception is rethrown so callers see it unwrapped. An Error stays
      // wrapped in the InvocationTargetException.
      throw (t instanceof Exception) ? (Exception) t : e;
    }
  }

  private static String allowHeader(Set<String> methods) {
    StringBuilder sb = new StringBuilder();
    // E.g. {POST, OPTIONS} gives "POST, OPTIONS"; an empty set gives "".
    for (String m : methods) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(m);
    }
    return sb.toString();
  }
}
