package weblogic.management.rest.lib.bean.resources;

import java.beans.Introspector;
import java.util.Collections;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.TreeUtils;

/**
 * The root of a bean tree. Its tree is named by its class (EditBeanResource serves "edit",
 * ServerRuntimeBeanResource "serverRuntime" ...), not by the request's path, so that it can also
 * serve searches for requests made elsewhere (the fan-out of server runtime searches).
 */
public abstract class RootBeanResource extends BeanItemResource {

  private static final String CLASS_SUFFIX = "BeanResource";

  protected RootBeanResource() {
  }

  /** The root bean of the tree (null when this server does not serve the tree). */
  protected abstract Object getRootBean() throws Exception;

  @Override
  protected InvocationContext createInvocationContext() throws Exception {
    Object root = getRootBean();
    // The root bean is both the context's root and its current bean, at an empty path; the query
    // starts empty.
    return new InvocationContext(getUriInfo(), getRequest(), root, new JSONObject(), getTreeName())
        .withBean(root, Collections.<String>emptyList());
  }

  /** The name of the tree: the class name without "BeanResource", first letter in lower case. */
  protected String getTreeName() {
    // The walk starts at the concrete class, so a subclass whose own name gives no tree name still
    // finds one in a superclass. It stops before RootBeanResource.
    for (Class<?> c = getClass(); c != null && c != RootBeanResource.class; c = c.getSuperclass()) {
      String name = c.getSimpleName();
      if (name.endsWith(CLASS_SUFFIX)) {
        // "EditBeanResource" gives "Edit", then "edit". Introspector.decapitalize leaves a name
        // starting with two capitals unchanged, e.g. "JVM".
        String tree = Introspector.decapitalize(name.substring(0, name.length() - CLASS_SUFFIX.length()));
        if (TreeUtils.isTreeName(tree)) {
          return tree;
        }
      }
    }
    // No class in the chain gives a known tree name.
    return null;
  }

  /**
   * Runs a search of this tree: the query's fields, excludeFields, links and excludeLinks apply to
   * the root, and its "children" (recursively, with "name" lists selecting collection members)
   * say which children to include. Answers 200 with the result body.
   */
  public Response search(JSONObject query) throws Exception {
    // A null query is treated as an empty one.
    setQuery((query != null) ? query : new JSONObject());
    RestJsonResponseBody rb = getRB();
    if (rb == null) {
      // String.valueOf writes a null tree name as "null" instead of throwing.
      throw notFound(formatter().msgNotFound(String.valueOf(getTreeName())));
    }
    return ok(rb);
  }
}
