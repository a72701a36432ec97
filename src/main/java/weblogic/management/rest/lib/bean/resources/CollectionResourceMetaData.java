/*
 * Base metadata for collection resources. The GET response type is an array of the entity type,
 * and default GET and POST descriptions are supplied. Subclasses such as
 * BeanCollectionResourceMetaData supply the entity and decide whether POST is advertised.
 */
package weblogic.management.rest.lib.bean.resources;

import org.glassfish.admin.rest.model.TypeInfo;

/**
 * The description of a collection resource (its GET answers "items").
 */
public abstract class CollectionResourceMetaData extends ResourceMetaData {

  protected CollectionResourceMetaData() {
  }

  @Override
  public TypeInfo GETRespType() throws Exception {
    return arrayType(entityType());
  }

  @Override
  protected String defaultGETDesc() throws Exception {
    return "Returns the items of this collection.";
  }

  @Override
  protected String defaultPOSTDesc() throws Exception {
    return "Creates an item of this collection.";
  }
}
