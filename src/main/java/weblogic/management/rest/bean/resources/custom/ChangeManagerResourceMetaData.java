/*
 * Describes the change manager resource for the REST metadata model. It names the entity class,
 * adds five child links to the GET description, declares the entity's properties and registers one
 * metadata child per edit action. The child link names here must match the names
 * ChangeManagerResource dispatches on and links.
 */
package weblogic.management.rest.bean.resources.custom;

import org.glassfish.admin.rest.model.EntityInfo;
import org.glassfish.admin.rest.model.MethodInfo;

import weblogic.management.rest.lib.bean.resources.CustomSingletonChildResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class ChangeManagerResourceMetaData extends CustomSingletonChildResourceMetaData {
    @Override
    public String entityClassName() throws Exception {
        return "weblogic.management.rest.bean.model.ChangeManager";
    }

    @Override
    protected void addGETLinks(MethodInfo m) throws Exception {
        addChildLink(m, "startEdit", null);
        addChildLink(m, "activate", null);
        addChildLink(m, "cancelEdit", null);
        addChildLink(m, "safeResolve", null);
        addChildLink(m, "forceResolve", null);
    }

    @Override
    protected void createEntities() throws Exception {
        // The entity is added before its properties are attached to it. "locked", "hasChanges" and
        // "mergeNeeded" are declared as booleans; "lockOwner" and "editSession" are declared as
        // strings.
        EntityInfo e = MetaDataUtils.createEntity(request(), entityClassName());
        addEntity(e);
        MetaDataUtils.addBooleanProperty(request(), e, "locked");
        MetaDataUtils.addStringProperty(request(), e, "lockOwner");
        MetaDataUtils.addBooleanProperty(request(), e, "hasChanges");
        MetaDataUtils.addBooleanProperty(request(), e, "mergeNeeded");
        MetaDataUtils.addStringProperty(request(), e, "editSession");
    }

    @Override
    protected void createChildren() throws Exception {
        initAndAddChild(new StartEditResourceMetaData());
        initAndAddChild(new ActivateResourceMetaData());
        initAndAddChild(new CancelEditResourceMetaData());
        initAndAddChild(new SafeResolveResourceMetaData());
        initAndAddChild(new ForceResolveResourceMetaData());
    }
}
