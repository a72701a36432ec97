/*
 * Exposes a contained collection of beans under its owning bean. The collection property is found
 * by this resource's path on the owner's type and then cached. getRB lists the members with their
 * names as keys. _getSubResource looks up a member by name and builds its resource from the
 * registry, or uses the default child class. POST goes through supportsPost, then the name checks,
 * then a CollectionChildBeanCreator.
 */
package weblogic.management.rest.lib.bean.resources;

import java.util.ArrayList;
import java.util.List;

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

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

import weblogic.management.rest.lib.bean.utils.BeanResourceRegistry;
import weblogic.management.rest.lib.bean.utils.BeanType;
import weblogic.management.rest.lib.bean.utils.BeanUtils;
import weblogic.management.rest.lib.bean.utils.CollectionChildBeanCreator;
import weblogic.management.rest.lib.bean.utils.ContainedBeansType;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.ResourceDef;
import weblogic.management.rest.lib.bean.utils.TreeUtils;

/**
 * A contained collection of beans (e.g. domainConfig/servers). Its context's bean is the bean
 * that owns the collection. GET lists the members ("items"); POST creates one (edit tree only).
 */
public class BeanCollectionResource extends TreeResource {

  /**
   * Cached collection property: set through setPropertyType, or looked up once from the owner's
   * type.
   */
  private ContainedBeansType propertyType;

  public BeanCollectionResource() {
  }

  void setPropertyType(ContainedBeansType propertyType) {
    this.propertyType = propertyType;
  }

  /** The collection property. */
  public ContainedBeansType getPropertyType() {
    // Stays null when the owner has no known type or has no collection at this path; getRB and
    // _getSubResource then return null.
    if (propertyType == null) {
      BeanType type = BeanType.getBeanTypeOf(invocationContext().bean());
      propertyType = (type != null) ? type.getCollection(getPath()) : null;
    }
    return propertyType;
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
    // Answers 405 where the tree or the property does not allow creation.
    if (!supportsPost()) {
      return post();
    }
    // A missing body becomes {}, which then fails the name check with 400.
    return _create((entity != null) ? entity : new JSONObject());
  }

  @PUT
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPut() throws Exception {
    return put();
  }

  @DELETE
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsDelete() throws Exception {
    return delete();
  }

  @OPTIONS
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsOptions() throws Exception {
    return options();
  }

  /**
   * The members as "items", each the body its own resource gives (with the members' query); a
   * "name" list in the query selects members.
   */
  @Override
  public RestJsonResponseBody getRB() throws Exception {
    InvocationContext ic = invocationContext();
    ContainedBeansType type = getPropertyType();
    // With no owner bean or no collection property, there is no body to return.
    if (ic.bean() == null || type == null) {
      return null;
    }
    JSONObject query = ic.query();
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(query));
    rb.addParentResourceLink(PathUtils.getUri(ic));
    rb.addSelfResourceLinks(PathUtils.getSubUri(ic, getPath()));
    // The create form is linked only in an editable tree for a creatable property. Its path under
    // the owner is the singular name followed by CREATE_FORM_SUFFIX.
    if (TreeUtils.isEditableTree(ic) && type.isCreatable()) {
      rb.addResourceLink("create-form", PathUtils.getSubUri(ic, type.getSingularName() + BeanItemResource.CREATE_FORM_SUFFIX));
    }
    // The member keys are each member's bean name, in the order getChildren returns them.
    rb.setEntities(getItems(query, () -> {
      List<String> keys = new ArrayList<String>();
      for (Object member : type.getChildren(ic.bean())) {
        keys.add(BeanUtils.getBeanName(member));
      }
      return keys;
    }));
    return rb;
  }

  /** The resource of the member with this key, or null when there is none. */
  @Override
  protected Object _getSubResource(String name, JSONObject childrenQuery) throws Exception {
    InvocationContext ic = invocationContext();
    ContainedBeansType type = getPropertyType();
    if (type == null) {
      return null;
    }
    // An unknown name gives null, so no child resource is built.
    Object member = type.findChild(ic.bean(), name);
    if (member == null) {
      return null;
    }
    ResourceDef def = BeanResourceRegistry.instance().collectionChildResources()
        .lookup(BeanType.getBeanInterface(ic.bean()), getPath(), ic.tree());
    // The registry is keyed by the owner's interface, this path and the tree; with no entry the
    // plain child class is used.
    Class<?> c = (def != null) ? def.getResourceClass() : CollectionChildBeanResource.class;
    // The child's context carries the member bean, the path extended by its name, and the
    // children's query.
    Object r = newChild(c, name, ic.withBean(member, childPath(name)).withQuery(childrenQuery));
    // Only child resources of this class learn their collection and owner.
    if (r instanceof CollectionChildBeanResource) {
      ((CollectionChildBeanResource) r).setCollection(type, ic.bean());
    }
    return r;
  }

  /** Members are created in the edit tree, and in the runtime trees by runtime creators (e.g. module controls). */
  @Override
  protected boolean supportsPost() throws Exception {
    ContainedBeansType type = getPropertyType();
    String tree = invocationContext().tree();
    // Creation is possible in the editable tree and in the domain and server runtime trees, and
    // only for a creatable property.
    boolean creatingTree = TreeUtils.isEditableTree(invocationContext()) || TreeUtils.DOMAIN_RUNTIME.equals(tree)
        || TreeUtils.SERVER_RUNTIME.equals(tree);
    return creatingTree && type != null && type.isCreatable();
  }

  /** Creates a member from the posted values. */
  protected Response _create(JSONObject entity) throws Exception {
    return _create(entity, new CollectionChildBeanCreator(invocationContext(), getPropertyType()));
  }

  /**
   * Creates a member with the creator: 400 without a name or for a name in use; else 201 with the
   * new member's URI as Location.
   */
  protected Response _create(JSONObject entity, CollectionChildBeanCreator creator) throws Exception {
    InvocationContext ic = invocationContext();
    // type is non-null here only because jaxrsPost checks supportsPost first; any other caller has
    // to ensure the same.
    ContainedBeansType type = getPropertyType();
    String name = entity.optString(CollectionChildBeanCreator.PROP_NAME, null);
    // A name that is missing or empty gives 400 before anything else is checked.
    if (name == null || name.isEmpty()) {
      throw badRequest(beanFormatter().msgMissingName());
    }
    // Checked before the creator runs, so a name already in use gives 400 and nothing is created.
    if (type.findChild(ic.bean(), name) != null) {
      throw badRequest(formatter().msgAlreadyExists(name));
    }
    try {
      creator.create(entity);
    } catch (IllegalArgumentException e) {
      // Falls back to the exception's toString when it has no message.
      throw badRequest(e.getMessage() != null ? e.getMessage() : e.toString());
    } catch (javax.ws.rs.WebApplicationException e) {
      throw e;
    } catch (Exception e) {
      ResponseBody rb = responseBody();
      rb.addFailure(e);
      // Other failures become 400 with the exception as a failure message.
      return badRequest(rb);
    }
    ResponseBody rb = responseBody();
    rb.addSuccess(formatter().msgCreated(name));
    // Example: for path "servers" and name "s1", Location is the owner's URI followed by
    // servers/s1.
    return created(rb, PathUtils.getSubUri(ic, getPath(), name));
  }
}
