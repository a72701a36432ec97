/*
 * Metadata for a collection member. Its path falls back to "{name}" when none has been set. DELETE
 * is advertised only in the editable tree for a deletable collection, which requires setCollection
 * to have been called; BeanCollectionResourceMetaData.createChildren does so.
 */
package weblogic.management.rest.lib.bean.resources;

import weblogic.management.rest.lib.bean.utils.ContainedBeansType;

/**
 * The description of a member of a contained collection ("{name}").
 */
public class CollectionChildBeanResourceMetaData extends BeanResourceMetaData {

  private ContainedBeansType collection;

  public CollectionChildBeanResourceMetaData() {
  }

  void setCollection(ContainedBeansType collection) {
    this.collection = collection;
  }

  @Override
  public String path() throws Exception {
    String p = super.path();
    return (p != null) ? p : "{name}";
  }

  @Override
  protected boolean supportsDELETE() throws Exception {
    return isEditableTree() && collection != null && collection.isDeletable();
  }
}
