package weblogic.management.rest.lib.bean.resources;

import org.glassfish.admin.rest.model.RestJsonResponseBody;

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
}
