package weblogic.management.rest.lib.bean.resources;

/**
 * A hand-written single child resource; it declares no JAX-RS methods.
 */
public abstract class AbstractCustomSingletonChildResource extends AbstractCustomResource {

  /**
   * Protected, so only subclasses construct it; it adds nothing to AbstractCustomResource.
   */
  protected AbstractCustomSingletonChildResource() {
  }
}
