/*
 * Describes a single version for the generated resource metadata. It gives the path template
 * {version}, the Version entity with its three properties, the child links shown for GET and one
 * child metadata object per bean tree. All six trees are listed here unconditionally, while
 * VersionResource shows three of them only on the admin server.
 */
package weblogic.management.rest.bean.resources.custom;

import org.glassfish.admin.rest.model.EntityInfo;
import org.glassfish.admin.rest.model.MethodInfo;

import weblogic.management.rest.lib.bean.resources.ItemResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class VersionResourceMetaData extends ItemResourceMetaData {
  public VersionResourceMetaData() {
    // Does nothing
  }

  public String path() throws Exception {
    return "{version}";
  }

  public String entityClassName() throws Exception {
    return "weblogic.management.rest.bean.model.Version";
  }

  /** The version collection describes itself under the entity's name; one version under its own. */
  @Override
  public String className() throws Exception {
    return getClass().getName();
  }

  protected void addGETLinks(MethodInfo m) throws Exception {
    addChildLink(m, "edit");
    addChildLink(m, "domainConfig");
    addChildLink(m, "serverConfig");
    addChildLink(m, "domainRuntime");
    addChildLink(m, "serverRuntime");
    addChildLink(m, "currentUser");
  }

  /**
   * Every child link built here has a null third argument and linkToUri set to false.
   */
  private void addChildLink(MethodInfo m, String path) throws Exception {
    addChildLink(m, path, null).setLinkToUri(false);
  }

  @Override
  protected void createEntities() throws Exception {
    // The entity is registered under entityClassName and then given a string version, a boolean
    // isLatest and a string lifecycle.
    EntityInfo e = MetaDataUtils.createEntity(request(), entityClassName());
    addEntity(e);

    MetaDataUtils.addStringProperty(request(), e, "version");
    MetaDataUtils.addBooleanProperty(request(), e, "isLatest");
    MetaDataUtils.addStringProperty(request(), e, "lifecycle");
  }

  @Override
  protected void createChildren() throws Exception {
    // These children follow the same order as the links in addGETLinks, so each advertised link
    // has a matching child description.
    initAndAddChild(new EditResourceMetaData());
    initAndAddChild(new DomainConfigResourceMetaData());
    initAndAddChild(new ServerConfigResourceMetaData());
    initAndAddChild(new DomainRuntimeResourceMetaData());
    initAndAddChild(new ServerRuntimeResourceMetaData());
    initAndAddChild(new CurrentUserResourceMetaData());
  }
}
