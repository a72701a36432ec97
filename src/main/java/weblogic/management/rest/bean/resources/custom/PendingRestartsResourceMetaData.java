/*
 * Describes the shape of the pending-restarts response for the REST metadata. The top-level
 * PendingRestarts entity has array properties servers, partitions and systemResources. Their
 * element entities carry the same keys PendingRestartsResource emits, including identity
 * references typed to the matching configuration bean interfaces. Every entity is registered with
 * addEntity as it is built, and the system resource entity nests a target entity for its targets
 * array.
 */
package weblogic.management.rest.bean.resources.custom;

import org.glassfish.admin.rest.model.EntityInfo;

import weblogic.management.rest.lib.bean.resources.CustomSingletonChildResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class PendingRestartsResourceMetaData extends CustomSingletonChildResourceMetaData {

  /**
   * Each model name is this prefix plus a simple name, for example
   * weblogic.management.rest.bean.model.PendingRestarts.
   */
  private static final String MODEL_PACKAGE = "weblogic.management.rest.bean.model.";
  private static final String PENDING_RESTARTS_MODEL = MODEL_PACKAGE + "PendingRestarts";
  private static final String SERVER_PENDING_RESTART_MODEL = MODEL_PACKAGE + "ServerPendingRestart";
  private static final String PARTITION_PENDING_RESTART_MODEL = MODEL_PACKAGE + "PartitionPendingRestart";
  private static final String SYSTEM_RESOURCE_PENDING_RESTART_MODEL = MODEL_PACKAGE + "SystemResourcePendingRestart";
  private static final String TARGET_PENDING_RESTART_MODEL = MODEL_PACKAGE + "TargetPendingRestart";

  @Override
  public String entityClassName() throws Exception {
    return PENDING_RESTARTS_MODEL;
  }

  @Override
  protected void createEntities() throws Exception {
    createPendingRestartsEntity();
  }

  /**
   * The child entities are created and registered while the addArrayProperty arguments are
   * evaluated, so they are registered before the parent entity.
   */
  private void createPendingRestartsEntity() throws Exception {
    EntityInfo e = MetaDataUtils.createEntity(request(), entityClassName());
    MetaDataUtils.addArrayProperty(request(), e, "servers", createServerPendingRestartEntity());
    MetaDataUtils.addArrayProperty(request(), e, "partitions", createPartitionPendingRestartEntity());
    MetaDataUtils.addArrayProperty(request(), e, "systemResources", createSystemResourcePendingRestartEntity());
    addEntity(e);
  }

  /**
   * The server entity has a string name, a boolean adminServer and an identity, matching the keys
   * getServerJson writes.
   */
  private EntityInfo createServerPendingRestartEntity() throws Exception {
    EntityInfo e = MetaDataUtils.createEntity(request(), SERVER_PENDING_RESTART_MODEL);
    MetaDataUtils.addStringProperty(request(), e, "name");
    MetaDataUtils.addBooleanProperty(request(), e, "adminServer");
    // The "identity" property is described as a reference to the configuration bean, matching the
    // identity each entry carries.
    MetaDataUtils.addBeanReferenceProperty(request(), e, "identity", "weblogic.management.configuration.ServerMBean");
    addEntity(e);
    return e;
  }

  private EntityInfo createPartitionPendingRestartEntity() throws Exception {
    EntityInfo e = MetaDataUtils.createEntity(request(), PARTITION_PENDING_RESTART_MODEL);
    MetaDataUtils.addStringProperty(request(), e, "name");
    MetaDataUtils.addBeanReferenceProperty(request(), e, "identity", "weblogic.management.configuration.PartitionMBean");
    addEntity(e);
    return e;
  }

  /**
   * The system resource entity adds a string type and a targets array whose elements use the
   * target entity.
   */
  private EntityInfo createSystemResourcePendingRestartEntity() throws Exception {
    EntityInfo e = MetaDataUtils.createEntity(request(), SYSTEM_RESOURCE_PENDING_RESTART_MODEL);
    MetaDataUtils.addStringProperty(request(), e, "name");
    MetaDataUtils.addStringProperty(request(), e, "type");
    MetaDataUtils.addBeanReferenceProperty(request(), e, "identity", "weblogic.management.configuration.SystemResourceMBean");
    MetaDataUtils.addArrayProperty(request(), e, "targets", createTargetPendingRestartEntity());
    addEntity(e);
    return e;
  }

  private EntityInfo createTargetPendingRestartEntity() throws Exception {
    EntityInfo e = MetaDataUtils.createEntity(request(), TARGET_PENDING_RESTART_MODEL);
    MetaDataUtils.addStringProperty(request(), e, "name");
    MetaDataUtils.addBeanReferenceProperty(request(), e, "identity", "weblogic.management.configuration.TargetMBean");
    addEntity(e);
    return e;
  }

}
