package weblogic.management.rest.lib.bean.resources;

/**
 * The description of the create form of a hand-written collection.
 */
public abstract class CustomCollectionChildCreateFormResourceMetaData extends ItemResourceMetaData {

  /**
   * Subclasses describe the form's properties.
   */
  protected CustomCollectionChildCreateFormResourceMetaData() {
  }
}
