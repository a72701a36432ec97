/*
 * Base for a resource bound to one bean taken from the invocation context. GET renders the bean
 * through BeanUtils and adds links to its children, collections, registered custom resources and
 * operations. POST, in the edit tree, checks access, validates and converts every posted key
 * before setting any of them, then sets them in order and audits each set. Path segments are
 * resolved in a fixed order: registered custom resource, contained child, collection, operation,
 * create form. The first match wins, so a registered name shadows a bean property of the same
 * name. Subclasses change deleting through supportsDelete and _delete.
 */
package weblogic.management.rest.lib.bean.resources;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

import weblogic.management.rest.lib.bean.utils.AtzUtils;
import weblogic.management.rest.lib.bean.utils.BeanResourceRegistry;
import weblogic.management.rest.lib.bean.utils.BeanType;
import weblogic.management.rest.lib.bean.utils.BeanUtils;
import weblogic.management.rest.lib.bean.utils.ConfigAuditUtils;
import weblogic.management.rest.lib.bean.utils.ContainedBeansType;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.InvokeUtils;
import weblogic.management.rest.lib.bean.utils.MethodType;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.PropertyType;
import weblogic.management.rest.lib.bean.utils.ResourceDef;
import weblogic.management.rest.lib.bean.utils.TreeUtils;
import weblogic.management.runtime.TaskRuntimeMBean;

/**
 * A resource for one bean: GET reads it (with links to its children, custom sub-resources and
 * operations), POST changes its writable properties (edit tree only), and its path segments lead
 * to its custom sub-resources, contained children, collections, operations and create forms.
 */
public abstract class BeanItemResource extends TreeResource {

  /**
   * Joined to a collection's singular name to form its create-form segment, so "server" becomes
   * "serverCreateForm". BeanResourceMetaData uses the same constant, which keeps the documented
   * paths and the routing in step.
   */
  public static final String CREATE_FORM_SUFFIX = "CreateForm";

  protected BeanItemResource() {
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsGet(@QueryParam("fields") String fields, @QueryParam("excludeFields") String excludeFields,
      @QueryParam("links") String links, @QueryParam("excludeLinks") String excludeLinks) throws Exception {
    return getResponse(fields, excludeFields, links, excludeLinks);
  }

  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPost(JSONObject entity) throws Exception {
    // Outside the edit tree the inherited post() answers, instead of changing the bean.
    if (!supportsPost()) {
      return post();
    }
    return _update(entity);
  }

  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPut() throws Exception {
    return put();
  }

  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsDelete() throws Exception {
    // Unless a subclass allows deleting, the inherited delete() answers.
    if (!supportsDelete()) {
      return delete();
    }
    return _delete();
  }

  @OPTIONS
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsOptions() throws Exception {
    return options();
  }

  /** The bean of this resource. */
  public Object getBean() {
    return invocationContext().bean();
  }

  @Override
  public RestJsonResponseBody getRB() throws Exception {
    InvocationContext ic = invocationContext();
    if (ic.bean() == null) {
      return null;
    }
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(ic.query()));
    // Fills rb with the bean's properties, honouring the field filters held in the context's
    // query.
    BeanUtils.getBean(ic, rb);
    addBeanLinks(rb);
    addChildren(rb);
    return rb;
  }

  /** Links to the bean's children, collections, custom sub-resources and operations. */
  protected void addBeanLinks(RestJsonResponseBody rb) throws Exception {
    InvocationContext ic = invocationContext();
    BeanType type = BeanType.getBeanTypeOf(ic.bean());
    // worked out once for all the links: it walks the bean's parents
    URI self = PathUtils.getUri(ic);
    // LinkedHashSet keeps the first-seen order and drops repeats, so a custom resource sharing a
    // property's name gets a single link.
    Set<String> names = new LinkedHashSet<String>();
    for (PropertyType p : type.getProperties()) {
      if (p.isChild() || p.isCollection()) {
        names.add(p.getName());
      }
    }
    names.addAll(registry().customResources().getNames(type.getBeanInterface(), ic.tree()));
    for (String name : names) {
      rb.addResourceLink(name, UriBuilder.fromUri(self).segment(name).build());
    }
    // Operations are kept out of the names set and get action links of their own.
    for (String action : type.getActionNames()) {
      rb.addActionResourceLink(action, UriBuilder.fromUri(self).segment(action).build());
    }
  }

  @Override
  protected boolean supportsPost() throws Exception {
    return TreeUtils.isEditableTree(invocationContext());
  }

  /** Deletes the bean; only collection members can be deleted. */
  protected Response _delete() throws Exception {
    // Default used by jaxrsDelete once supportsDelete is true; CollectionChildBeanResource
    // overrides it to destroy the member.
    return delete();
  }

  /** Sets the posted writable properties of the bean. */
  protected Response _update(JSONObject entity) throws Exception {
    InvocationContext ic = invocationContext();
    Object bean = ic.bean();
    if (bean == null) {
      // Unlike GET, which answers a null body, an update of a missing bean is reported as not
      // found.
      throw notFound(formatter().msgNotFound(String.valueOf(getPath())));
    }
    // Access is checked before the body is looked at, so an unauthorised caller gets no validation
    // messages.
    AtzUtils.checkSetAccess(ic);
    BeanType type = BeanType.getBeanTypeOf(bean);
    ResponseBody errors = responseBody();
    List<PropertyType> props = new ArrayList<PropertyType>();
    List<Object> values = new ArrayList<Object>();
    boolean failed = false;
    // A null body iterates over nothing, so it changes nothing and still answers updated.
    for (Iterator<?> i = (entity != null) ? entity.keys() : new ArrayList<Object>().iterator(); i.hasNext();) {
      String key = (String) i.next();
      PropertyType p = type.getProperty(key);
      // Only attributes and references can be set here; child beans, collections and unknown names
      // are all reported as unknown properties.
      if (p == null || !(p.isAttribute() || p.isReference())) {
        errors.addMessage("FAILURE", key, beanFormatter().msgUnknownProperty(key));
        failed = true;
        continue;
      }
      if (!p.isWritable()) {
        errors.addMessage("FAILURE", key, beanFormatter().msgReadOnlyProperty(key));
        failed = true;
        continue;
      }
      // Every value is converted before anything is set, so a bad value anywhere leaves the bean
      // untouched. For example, {"a":1,"b":"x"} with b invalid sets neither a nor b.
      try {
        values.add(InvokeUtils.toJava(ic, p.getType(), entity.opt(key)));
        props.add(p);
      } catch (IllegalArgumentException e) {
        errors.addMessage("FAILURE", key, beanFormatter().msgInvalidPropertyValue(key, String.valueOf(entity.opt(key))));
        failed = true;
      }
    }
    // All rejected keys are reported together in one bad-request reply, not just the first one.
    if (failed) {
      return badRequest(errors);
    }
    // Sets run in the body's key order and stop at the first failure; sets made before it are not
    // undone here. For example, {"a":1,"b":2} where setting b throws leaves a changed and answers
    // 400 naming b.
    for (int i = 0; i < props.size(); i++) {
      try {
        props.get(i).setValue(bean, values.get(i));
        // Every set is audited, with a null exception on success and the thrown exception on
        // failure.
        ConfigAuditUtils.auditModify(ic, "set " + props.get(i).getName(), null);
      } catch (Exception e) {
        ConfigAuditUtils.auditModify(ic, "set " + props.get(i).getName(), e);
        ResponseBody rb = responseBody();
        // Falls back to toString when the exception carries no message, so the reply never holds a
        // null text.
        rb.addMessage("FAILURE", props.get(i).getName(), e.getMessage() != null ? e.getMessage() : e.toString());
        return badRequest(rb);
      }
    }
    return updated(formatter().msgUpdated(BeanUtils.getBeanName(bean)));
  }

  /**
   * Resolves a path segment below the bean: a registered custom resource, a contained child, a
   * contained collection, an operation, or a collection's create form; null when none matches.
   */
  @Override
  protected Object _getSubResource(String name, JSONObject childrenQuery) throws Exception {
    InvocationContext ic = invocationContext();
    Object bean = ic.bean();
    if (bean == null) {
      return null;
    }
    BeanType type = BeanType.getBeanTypeOf(bean);
    Class<?> iface = type.getBeanInterface();
    String tree = ic.tree();

    // Registered custom resources are checked first, so they take precedence over any bean
    // property with the same name.
    ResourceDef def = registry().customResources().lookup(iface, name, tree);
    if (def != null) {
      return getSubResource(def.getResourceClass(), name, childrenQuery);
    }

    PropertyType child = type.getChild(name);
    if (child != null) {
      Object childBean = child.getValue(bean);
      // A contained child that is currently unset resolves to null, the same as an unknown
      // segment.
      if (childBean == null) {
        return null;
      }
      def = registry().singletonChildResources().lookup(iface, name, tree);
      Class<?> c = (def != null) ? def.getResourceClass() : SingletonChildBeanResource.class;
      // The child's context gets the child bean and a path extended by the segment.
      return newChild(c, name, ic.withBean(childBean, childPath(name)).withQuery(childrenQuery));
    }

    ContainedBeansType collection = type.getCollection(name);
    if (collection != null) {
      def = registry().collectionResources().lookup(iface, name, tree);
      Class<?> c = (def != null) ? def.getResourceClass() : BeanCollectionResource.class;
      // A collection keeps the owner bean as the context bean, at this resource's own path. The
      // collection type is handed over after construction, and only to BeanCollectionResource
      // subclasses.
      Object r = newChild(c, name, ic.withBean(bean, getSelfPath()).withQuery(childrenQuery));
      if (r instanceof BeanCollectionResource) {
        ((BeanCollectionResource) r).setPropertyType(collection);
      }
      return r;
    }

    List<MethodType> actions = type.getActions(name);
    if (!actions.isEmpty()) {
      // The task-runtime action registry is consulted before the general action registry.
      def = registry().taskRuntimeActionResources().lookup(iface, name, tree);
      if (def == null) {
        def = registry().actionResources().lookup(iface, name, tree);
      }
      Class<?> c = (def != null) ? def.getResourceClass()
          : returnsTask(actions) ? TaskRuntimeActionResource.class : BeanActionResource.class;
      Object r = newChild(c, name, ic.withBean(bean, getSelfPath()).withQuery(childrenQuery));
      if (r instanceof BeanActionResource) {
        ((BeanActionResource) r).setActions(actions);
      }
      return r;
    }

    // Create forms exist only for creatable collections. "serverCreateForm" matches a collection
    // whose singular name is "server", and the owner stays the context bean.
    if (name.endsWith(CREATE_FORM_SUFFIX)) {
      for (ContainedBeansType c : type.getCollections()) {
        if (c.isCreatable() && name.equals(c.getSingularName() + CREATE_FORM_SUFFIX)) {
          Object r = newChild(BeanCreateFormResource.class, name,
              ic.withBean(bean, getSelfPath()).withQuery(childrenQuery));
          ((BeanCreateFormResource) r).setPropertyType(c);
          return r;
        }
      }
    }
    return null;
  }

  // true when every overload of an operation returns a task runtime bean
  private static boolean returnsTask(List<MethodType> actions) {
    // An empty list would give true, but the caller only passes a non-empty one.
    for (MethodType mt : actions) {
      if (!TaskRuntimeMBean.class.isAssignableFrom(mt.getReturnType())) {
        return false;
      }
    }
    return true;
  }

  protected static BeanResourceRegistry registry() {
    return BeanResourceRegistry.instance();
  }
}
