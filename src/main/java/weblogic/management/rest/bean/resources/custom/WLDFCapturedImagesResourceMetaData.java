/*
 * Metadata for the captured image collection. Its entity has a single string property, "name". It
 * reports POST support, allows POST only for the admin role and adds the item metadata as its only
 * child.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.Set;

import org.glassfish.admin.rest.model.EntityInfo;
import org.glassfish.admin.rest.model.MethodInfo;
import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.resources.CustomCollectionResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class WLDFCapturedImagesResourceMetaData extends CustomCollectionResourceMetaData {
  public WLDFCapturedImagesResourceMetaData() {
    // Do nothing
  }

  @Override
  public String entityClassName() throws Exception {
    return "weblogic.management.runtime.WLDFCapturedImageMBean";
  }

  @Override
  public boolean supportsPOST() throws Exception {
    return true;
  }

  @Override
  protected void createEntities() throws Exception {
    EntityInfo e = MetaDataUtils.createEntity(request(), entityClassName());
    addEntity(e);

    MetaDataUtils.addStringProperty(request(), e, "name");
  }

  @Override
  protected void createChildren() throws Exception {
    initAndAddChild(new WLDFCapturedImageResourceMetaData());
  }

  @Override
  protected MethodInfo POSTMethodInfoLegacy(String methodDesc, TypeInfo requestType, TypeInfo responseType,
      String requestDesc, String responseDesc) throws Exception {
    // The call goes to the seven-argument base variant, adding null and true to the five arguments
    // it receives.
    return super.POSTMethodInfoLegacy(methodDesc, requestType, responseType, requestDesc, responseDesc, null, true);
  }

  @Override
  protected Set<String> POSTRolesAllowed() throws Exception {
    // POST is allowed only for the role set in MetaDataUtils.ADMIN_ROLE_ALLOWED.
    return MetaDataUtils.ADMIN_ROLE_ALLOWED;
  }
}
