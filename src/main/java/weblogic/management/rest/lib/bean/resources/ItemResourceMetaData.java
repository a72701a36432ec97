package weblogic.management.rest.lib.bean.resources;

/**
 * The description of a resource that is one item (its GET answers one entity).
 */
public abstract class ItemResourceMetaData extends ResourceMetaData {

  /**
   * Adds nothing to ResourceMetaData; groups descriptions of single-entity resources.
   */
  protected ItemResourceMetaData() {
  }
}
