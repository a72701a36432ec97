package weblogic.management.rest.lib.bean.utils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.UriBuilder;

import org.codehaus.jettison.json.JSONArray;

import weblogic.management.WebLogicMBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

/**
 * Conversions between beans, their paths in a bean tree (e.g. [servers, AdminServer]) and their
 * URIs (<base>/weblogic/<version>/<tree>/<path...>).
 */
public class PathUtils {

  /** The canonical URI of the context's bean, in the tree the bean belongs to. */
  public static URI getUri(InvocationContext ic) throws Exception {
    return getSubUri(ic);
  }

  /** The URI of the context's bean followed by more segments. */
  public static URI getSubUri(InvocationContext ic, String... segments) throws Exception {
    String tree = getTree(ic);
    List<String> path = (ic.bean() != null) ? getBeanPath(ic) : Collections.<String>emptyList();
    return buildUri(ic, tree, path, segments);
  }

  /** <base>/weblogic/<version>/<context's tree>/<beanPath...>/<segments...>; beanPath may be null. */
  public static URI getTreeRelativeUri(InvocationContext ic, List<String> beanPath, String... segments)
      throws Exception {
    // Unlike getSubUri, the context's tree wins over the tree the bean belongs to.
    String tree = (ic.tree() != null) ? ic.tree() : getTree(ic);
    return buildUri(ic, tree, beanPath, segments);
  }

  /** The URI of the REST version the request addresses, e.g. <base>/weblogic/latest. */
  public static URI getVersionUri(InvocationContext ic) {
    return versionUriBuilder(ic).build();
  }

  /** The path of the context's bean below its tree root; empty for the root itself. */
  public static List<String> getBeanPath(InvocationContext ic) throws Exception {
    List<String> known = ic.knownBeanPath();
    // For a WebLogicMBean the path computed from its parents wins over the known path. The known
    // path is used only when that computation throws, and with no known path the error propagates.
    if (ic.bean() instanceof WebLogicMBean) {
      // the canonical path (a server is at servers/<name>, also when reached through targets)
      try {
        return computeBeanPath(ic.bean());
      } catch (IllegalStateException e) {
        if (known == null) {
          throw e;
        }
      }
    }
    if (known != null) {
      return new ArrayList<String>(known);
    }
    // A bean that is null or not a WebLogicMBean gives an empty path here.
    return computeBeanPath(ic.bean());
  }

  /** The bean that contains the context's bean, or null for a root. */
  public static Object getParent(InvocationContext ic) throws Exception {
    Object bean = ic.bean();
    if (bean instanceof WebLogicMBean) {
      return ((WebLogicMBean) bean).getParent();
    }
    // Without parent links, the parent comes from the known path. For [servers, A], dropping "A"
    // leaves [servers], which names a collection and walks to null. Dropping two segments then
    // gives [], the root.
    if (ic.knownBeanPath() != null && !ic.knownBeanPath().isEmpty()) {
      List<String> path = ic.knownBeanPath();
      Object parent = findBean(ic, getTree(ic), toArray(path.subList(0, path.size() - 1)));
      if (parent != null) {
        return parent;
      }
      return (path.size() >= 2) ? findBean(ic, getTree(ic), toArray(path.subList(0, path.size() - 2))) : null;
    }
    return null;
  }

  /** The root bean of a tree, e.g. "edit". */
  public static Object findBean(InvocationContext ic, String tree) throws Exception {
    return TreeUtils.getRootBean(ic.request(), tree);
  }

  /** The bean at a path of a tree, or null when there is none. */
  public static Object findBean(InvocationContext ic, String tree, String[] path) throws Exception {
    return walk(findBean(ic, tree), path);
  }

  /** The bean a reference identity (its path) names in the context's tree, or null. */
  public static Object findBean(InvocationContext ic, JSONArray identity) throws Exception {
    // A null identity names no bean. Each element is read as a path segment in order.
    if (identity == null) {
      return null;
    }
    String[] path = new String[identity.length()];
    for (int i = 0; i < path.length; i++) {
      path[i] = identity.getString(i);
    }
    String tree = (ic.tree() != null) ? ic.tree() : getTree(ic);
    return findBean(ic, tree, path);
  }

  /** The identity of the context's bean as references show it: its path as a JSON array. */
  public static Object getReferencedBeanJson(InvocationContext ic) throws Exception {
    JSONArray identity = new JSONArray();
    for (String segment : getBeanPath(ic)) {
      identity.put(segment);
    }
    return identity;
  }

  /** The tree the context's bean belongs to. */
  public static String getTree(InvocationContext ic) throws Exception {
    Object bean = ic.bean();
    // When the context gives a known path, or there is no bean, its tree is taken as given.
    if (bean == null || ic.knownBeanPath() != null) {
      return ic.tree();
    }
    Object top = bean;
    if (bean instanceof WebLogicMBean) {
      // The loop climbs to the topmost parent; that root decides the tree.
      for (WebLogicMBean p = ((WebLogicMBean) bean).getParent(); p != null; p = p.getParent()) {
        top = p;
      }
    }
    // The context's tree is tried before TreeUtils.TREES, so it wins whenever its root matches.
    if (ic.tree() != null && sameBean(top, rootOrNull(ic, ic.tree()))) {
      return ic.tree();
    }
    for (String tree : TreeUtils.TREES) {
      if (sameBean(top, rootOrNull(ic, tree))) {
        return tree;
      }
    }
    // When no tree's root matches, the root's type decides. A DomainMBean keeps edit or server
    // config from the context, else it is domain config.
    if (top instanceof DomainRuntimeMBean) {
      return TreeUtils.DOMAIN_RUNTIME;
    }
    if (top instanceof ServerRuntimeMBean) {
      return TreeUtils.SERVER_RUNTIME;
    }
    if (top instanceof DomainMBean) {
      String tree = ic.tree();
      return (TreeUtils.EDIT.equals(tree) || TreeUtils.SERVER_CONFIG.equals(tree)) ? tree : TreeUtils.DOMAIN_CONFIG;
    }
    return ic.tree();
  }

  /** True when both are the same bean (the same object, or equal). */
  public static boolean sameBean(Object a, Object b) {
    // Null is never the same bean, not even as another null.
    if (a == null || b == null) {
      return false;
    }
    if (a == b) {
      return true;
    }
    // An equals that throws counts as a different bean.
    try {
      return a.equals(b);
    } catch (RuntimeException e) {
      return false;
    }
  }

  // ---------------------------------------------------------------------------------------------

  static Object walk(Object root, String[] path) throws Exception {
    Object bean = root;
    // A child property uses one segment and a collection uses two (its name, then the key). A path
    // ending in a collection name, e.g. [servers], gives null. A null path gives the root.
    for (int i = 0; bean != null && path != null && i < path.length; i++) {
      BeanType type = BeanType.getBeanTypeOf(bean);
      if (type == null) {
        return null;
      }
      String segment = path[i];
      PropertyType child = type.getChild(segment);
      if (child != null) {
        bean = child.getValue(bean);
        continue;
      }
      ContainedBeansType collection = type.getCollection(segment);
      if (collection != null && i + 1 < path.length) {
        bean = collection.findChild(bean, path[++i]);
        continue;
      }
      return null;
    }
    return bean;
  }

  private static Object rootOrNull(InvocationContext ic, String tree) {
    try {
      return TreeUtils.getRootBean(ic.request(), tree);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The path is built from the leaf upward, each parent's segments inserted at the front. It stops
   * at the bean with no parent, the tree root.
   */
  private static List<String> computeBeanPath(Object bean) throws Exception {
    List<String> path = new ArrayList<String>();
    Object current = bean;
    while (current instanceof WebLogicMBean) {
      WebLogicMBean parent = ((WebLogicMBean) current).getParent();
      if (parent == null) {
        break;
      }
      List<String> segments = segmentsInParent(parent, current);
      if (segments == null) {
        // getBeanPath catches this exception when a known path can stand in.
        throw new IllegalStateException("Cannot find " + current + " in its parent " + parent);
      }
      path.addAll(0, segments);
      current = parent;
    }
    return path;
  }

  // the property (and key) under which the parent holds the child
  private static List<String> segmentsInParent(Object parent, Object child) throws Exception {
    BeanType type = BeanType.getBeanTypeOf(parent);
    if (type == null) {
      return null;
    }
    // Single child properties are checked before collections. A child property whose getter throws
    // is skipped.
    for (PropertyType p : type.getProperties(PropertyType.Kind.CHILD)) {
      if (p.getElementClass().isInstance(child)) {
        try {
          if (sameBean(p.getValue(parent), child)) {
            return Collections.singletonList(p.getName());
          }
        } catch (Exception e) {
          // a child that cannot be read does not hold this bean
        }
      }
    }
    List<ContainedBeansType> collections = new ArrayList<ContainedBeansType>();
    for (ContainedBeansType c : type.getCollections()) {
      if (c.getElementClass().isInstance(child)) {
        collections.add(c);
      }
    }
    // The most specific element type first: a server is under "servers" rather than "targets".
    Collections.sort(collections, new Comparator<ContainedBeansType>() {
      @Override
      public int compare(ContainedBeansType a, ContainedBeansType b) {
        Class<?> ea = a.getElementClass();
        Class<?> eb = b.getElementClass();
        if (ea == eb) {
          return 0;
        }
        return ea.isAssignableFrom(eb) ? 1 : (eb.isAssignableFrom(ea) ? -1 : 0);
      }
    });
    // A child with no name cannot be found in any collection, so only child properties can hold
    // it.
    String key = BeanUtils.getBeanName(child);
    for (ContainedBeansType c : collections) {
      try {
        Object found = (key != null) ? c.findChild(parent, key) : null;
        if (sameBean(found, child)) {
          List<String> segments = new ArrayList<String>();
          segments.add(c.getName());
          segments.add(key);
          return segments;
        }
      } catch (Exception e) {
        // try the next collection
      }
    }
    return null;
  }

  private static URI buildUri(InvocationContext ic, String tree, List<String> beanPath, String... segments) {
    UriBuilder b = versionUriBuilder(ic);
    // A null tree, bean path or segment list adds nothing to the URI.
    if (tree != null) {
      b.segment(tree);
    }
    if (beanPath != null) {
      for (String s : beanPath) {
        b.segment(s);
      }
    }
    if (segments != null) {
      for (String s : segments) {
        b.segment(s);
      }
    }
    return b.build();
  }

  private static UriBuilder versionUriBuilder(InvocationContext ic) {
    // The version URI keeps the first two segments of the request path. For
    // .../weblogic/latest/edit/servers it is <base>/weblogic/latest, and an empty request path
    // gives <base>/weblogic.
    UriBuilder b = ic.uriInfo().getBaseUriBuilder();
    List<PathSegment> have = ic.uriInfo().getPathSegments();
    b.segment(have.size() > 0 ? have.get(0).getPath() : "weblogic");
    if (have.size() > 1) {
      b.segment(have.get(1).getPath());
    }
    return b;
  }

  private static String[] toArray(List<String> l) {
    return l.toArray(new String[l.size()]);
  }
}
