/*
 * Metadata for the server runtimes collection: entries have type ServerRuntimeMBean, and the
 * entity list comes from MetaDataUtils for the current request using that type name.
 */
package weblogic.management.rest.bean.resources.custom;

import weblogic.management.rest.lib.bean.resources.CustomCollectionResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class ServerRuntimesBeanResourceMetaData extends CustomCollectionResourceMetaData {


  @Override
  public String entityClassName() throws Exception {
    return "weblogic.management.runtime.ServerRuntimeMBean";
  }

  @Override
  protected void createEntities() throws Exception {
    addEntities(MetaDataUtils.getEntities(request(), this, entityClassName()));
  }


}
