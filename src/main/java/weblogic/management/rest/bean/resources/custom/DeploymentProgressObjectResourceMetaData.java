/*
 * Collection-child metadata for deployment progress objects: MetaDataUtils builds its entities
 * from the entity class with the async flag set to true.
 */
package weblogic.management.rest.bean.resources.custom;

import weblogic.management.rest.lib.bean.resources.CollectionChildBeanResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class DeploymentProgressObjectResourceMetaData extends CollectionChildBeanResourceMetaData {
	
    protected void createEntities() throws Exception {
	boolean async = true;
        addEntities(MetaDataUtils.getEntities(request(), this, entityClassName(), async));
    }
}
