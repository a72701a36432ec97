/*
 * Answers GET for a creatable collection's create form. The entity lists the element type's
 * writable, non-confidential attributes and references, each with a null value, together with
 * links to the owner bean, to the form itself and to the collection where the new member is
 * posted. POST, PUT, DELETE and OPTIONS fall through to the inherited handlers.
 * BeanItemResource._getSubResource sets propertyType right after creating this resource; without
 * it, or without a bean in the context, getRB answers null.
 */
package weblogic.management.rest.lib.bean.resources;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;

import weblogic.management.rest.lib.bean.utils.BeanType;
import weblogic.management.rest.lib.bean.utils.ContainedBeansType;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.PropertyType;

/**
 * The create form of a collection (e.g. edit/serverCreateForm): the properties a new member can
 * be given, each null, with "name" first. The context's bean owns the collection.
 */
public class BeanCreateFormResource extends TreeResource {

  private ContainedBeansType propertyType;

  public BeanCreateFormResource() {
  }

  void setPropertyType(ContainedBeansType propertyType) {
    this.propertyType = propertyType;
  }

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsGet() throws Exception {
    return getResponse();
  }

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPost() throws Exception {
    return post();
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

  @Override
  public RestJsonResponseBody getRB() throws Exception {
    InvocationContext ic = invocationContext();
    // Returning null leaves the reply to the inherited getResponse instead of building an empty
    // form.
    if (propertyType == null || ic.bean() == null) {
      return null;
    }
    JSONObject form = new JSONObject();
    form.put("name", JSONObject.NULL);
    BeanType element = propertyType.getElementBeanType();
    if (element != null) {
      for (PropertyType p : element.getProperties()) {
        // Child beans, collections, read-only and confidential properties are left out. A property
        // that is itself called "name" only overwrites the first key with another null, so no
        // duplicate key appears.
        if ((p.isAttribute() || p.isReference()) && p.isWritable() && !p.isConfidential()) {
          form.put(p.getName(), JSONObject.NULL);
        }
      }
    }
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(ic.query()));
    // The query's properties filter trims the template, so a caller can ask for a subset of the
    // keys.
    rb.setEntity(getPropertiesFilter(ic.query()).newScope().trim(form));
    // The context bean is the collection's owner, so the parent link points at the owner bean.
    rb.addParentResourceLink(PathUtils.getUri(ic));
    rb.addSelfResourceLinks(PathUtils.getSubUri(ic, getPath()));
    // The "create" link is the owner's URI plus the collection name, the path a new member is
    // posted to.
    rb.addResourceLink("create", PathUtils.getSubUri(ic, propertyType.getName()));
    return rb;
  }
}
