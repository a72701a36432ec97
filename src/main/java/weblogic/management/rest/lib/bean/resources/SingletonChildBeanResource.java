package weblogic.management.rest.lib.bean.resources;

/**
 * A contained child bean (e.g. serverRuntime/JVMRuntime).
 */
public class SingletonChildBeanResource extends BeanItemResource {

  /**
   * Concrete and public, unlike the custom bases, so it serves bean children as it is.
   */
  public SingletonChildBeanResource() {
  }
}
