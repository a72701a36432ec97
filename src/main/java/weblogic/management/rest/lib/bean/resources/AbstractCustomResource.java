package weblogic.management.rest.lib.bean.resources;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

/**
 * A hand-written resource inside a bean tree. It keeps its parent's bean in its context. It
 * declares no JAX-RS methods; its subclasses do.
 */
public abstract class AbstractCustomResource extends TreeResource {

  protected AbstractCustomResource() {
  }

  /** No body unless a subclass gives one. */
  @Override
  public RestJsonResponseBody getRB() throws Exception {
    return null;
  }

  /** The entity, filtered or not; null when there is nothing (404). */
  protected JSONObject getModel(JsonFilter.Scope filter) throws Exception {
    // The default is an empty object, not null, so getModelRB answers with an empty entity instead
    // of 404.
    return new JSONObject();
  }

  /** Adds links beyond parent and self. */
  protected void addLinks(RestJsonResponseBody rb) throws Exception {
  }

  /** Adds an "action" link to the sub-resource action. */
  protected void addActionResourceLink(RestJsonResponseBody rb, String action) throws Exception {
    rb.addActionResourceLink(action, getSelfUri(action));
  }

  /**
   * The body of a resource shown as its model (getModel; null: null), with parent and self links,
   * the links addLinks adds and the children the query asks for.
   */
  protected RestJsonResponseBody getModelRB() throws Exception {
    JSONObject model = getModel(getPropertiesFilter(invocationContext().query()).newScope());
    // Null tells the caller there is nothing here, which it answers with 404.
    if (model == null) {
      return null;
    }
    RestJsonResponseBody rb = linkedResponseBody();
    rb.setEntity(model);
    // Runs after the entity and the parent and self links are set, so subclasses add to a complete
    // body.
    addLinks(rb);
    addChildren(rb);
    return rb;
  }

  /** A body with the links filter of this resource's query, and links to the parent and to itself. */
  protected RestJsonResponseBody linkedResponseBody() throws Exception {
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(invocationContext().query()));
    rb.addParentResourceLink(getParentResourceUri());
    rb.addSelfResourceLinks(getSelfUri());
    return rb;
  }
}
