package weblogic.management.rest.lib.bean.resources;

/**
 * The description of a contained child bean.
 */
public class SingletonChildBeanResourceMetaData extends BeanResourceMetaData {

  /**
   * Concrete and public, so it describes bean children as it is.
   */
  public SingletonChildBeanResourceMetaData() {
  }
}
