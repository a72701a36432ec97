/*
 * Describes a contained bean collection for the metadata model. Its entity comes from the
 * collection's element bean type, and POST is advertised only in the editable tree when the
 * collection is creatable. It builds exactly one child, the "{name}" member, which is either a
 * registered metadata class or a default CollectionChildBeanResourceMetaData. setCollection must
 * be called before entities or children are created; while the collection is null, both steps are
 * skipped and entityClassName answers null.
 */
package weblogic.management.rest.lib.bean.resources;

import weblogic.management.rest.lib.bean.utils.BeanResourceRegistry;
import weblogic.management.rest.lib.bean.utils.BeanType;
import weblogic.management.rest.lib.bean.utils.ContainedBeansType;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;
import weblogic.management.rest.lib.bean.utils.ResourceDef;

/**
 * The description of a contained collection: its items are the element bean type, and its one
 * child describes a member.
 */
public class BeanCollectionResourceMetaData extends CollectionResourceMetaData {

  private ContainedBeansType collection;
  private Class<?> ownerInterface;

  public BeanCollectionResourceMetaData() {
  }

  /**
   * Package-private setter used by BeanResourceMetaData.createBeanChildren. ownerInterface is the
   * interface of the bean that holds the collection, and it is used as the registry key when the
   * member's metadata class is looked up.
   */
  void setCollection(ContainedBeansType collection, Class<?> ownerInterface) {
    this.collection = collection;
    this.ownerInterface = ownerInterface;
  }

  /** The bean type of the members. */
  protected BeanType elementBeanType() {
    return (collection != null) ? collection.getElementBeanType() : null;
  }

  @Override
  public String entityClassName() throws Exception {
    BeanType t = elementBeanType();
    return (t != null) ? t.getName() : null;
  }

  @Override
  protected void createEntities() throws Exception {
    if (elementBeanType() != null) {
      addEntities(MetaDataUtils.getEntities(request(), this, entityClassName()));
    }
  }

  @Override
  protected boolean supportsPOST() throws Exception {
    return isEditableTree() && collection != null && collection.isCreatable();
  }

  @Override
  protected void createChildren() throws Exception {
    if (collection == null) {
      return;
    }
    // The member's metadata class is looked up by owner interface, collection name and tree. The
    // same collection name under another owner type can therefore map to a different class.
    ResourceDef def = BeanResourceRegistry.instance().collectionChildResources().lookup(ownerInterface,
        collection.getName(), beanTree());
    // Without a registration the generic member description is used, so every collection still
    // gets a "{name}" child.
    ResourceMetaData child = (def != null) ? BeanResourceMetaData.newMetaData(def.getMetaDataClass())
        : new CollectionChildBeanResourceMetaData();
    // A registered class only receives the fields its type can hold.
    // CollectionChildBeanResourceMetaData extends BeanResourceMetaData, so the default child gets
    // both the bean type and the collection.
    if (child instanceof BeanResourceMetaData) {
      ((BeanResourceMetaData) child).setBeanType(elementBeanType());
    }
    if (child instanceof CollectionChildBeanResourceMetaData) {
      ((CollectionChildBeanResourceMetaData) child).setCollection(collection);
    }
    // "{name}" is a path template, so one child stands for every member whatever its name.
    child.setDefaultPath("{name}");
    initAndAddChild(child);
  }
}
