/*
 * Metadata for the current user resource. It mounts at the "currentUser" path, names the
 * CurrentUser model class, and registers an entity with three string properties: user, partitionId
 * and partitionName.
 */
package weblogic.management.rest.bean.resources.custom;

import org.glassfish.admin.rest.model.EntityInfo;

import weblogic.management.rest.lib.bean.resources.ItemResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class CurrentUserResourceMetaData extends ItemResourceMetaData {
    public static final String PATH = "currentUser";

    @Override
    public String path() throws Exception {
       return PATH;
    }

    @Override
    public String entityClassName() throws Exception {
        return "weblogic.management.rest.bean.model.CurrentUser";
    }

    @Override
    protected void createEntities() throws Exception {
        EntityInfo e = MetaDataUtils.createEntity(request(), entityClassName());
        addEntity(e);
        MetaDataUtils.addStringProperty(request(), e, "user");
        MetaDataUtils.addStringProperty(request(), e, "partitionId");
        MetaDataUtils.addStringProperty(request(), e, "partitionName");
    }
}
