/*
 * Metadata for a collection's create form. Its entity is named after the collection's element bean
 * type, or null while the collection or that type is missing.
 * BeanResourceMetaData.createBeanChildren calls setCollection before the child is initialised.
 */
package weblogic.management.rest.lib.bean.resources;

import weblogic.management.rest.lib.bean.utils.BeanType;
import weblogic.management.rest.lib.bean.utils.ContainedBeansType;

/**
 * The description of a collection's create form.
 */
public class BeanCreateFormResourceMetaData extends ItemResourceMetaData {

  private ContainedBeansType collection;

  public BeanCreateFormResourceMetaData() {
  }

  void setCollection(ContainedBeansType collection) {
    this.collection = collection;
  }

  @Override
  public String entityClassName() throws Exception {
    BeanType t = (collection != null) ? collection.getElementBeanType() : null;
    return (t != null) ? t.getName() : null;
  }

  @Override
  protected String defaultGETDesc() throws Exception {
    return "Returns a template of the properties a new item can be given.";
  }
}
