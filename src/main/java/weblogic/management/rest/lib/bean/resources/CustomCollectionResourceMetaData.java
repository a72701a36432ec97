package weblogic.management.rest.lib.bean.resources;

/**
 * The description of a hand-written collection.
 */
public abstract class CustomCollectionResourceMetaData extends CollectionResourceMetaData {

  /**
   * Adds nothing to CollectionResourceMetaData; subclasses supply the details.
   */
  protected CustomCollectionResourceMetaData() {
  }
}
