/*
 * Metadata for one captured image. It names the WLDFCapturedImageMBean entity, gives GET a
 * "contents" link and adds contents metadata as the only child.
 */
package weblogic.management.rest.bean.resources.custom;

import org.glassfish.admin.rest.model.MethodInfo;

import weblogic.management.rest.lib.bean.resources.CustomCollectionChildResourceMetaData;

public class WLDFCapturedImageResourceMetaData extends CustomCollectionChildResourceMetaData {
  public WLDFCapturedImageResourceMetaData() {
    // Do nothing
  }

  @Override
  public String entityClassName() throws Exception {
    return "weblogic.management.runtime.WLDFCapturedImageMBean";
  }

  @Override
  protected void addGETLinks(MethodInfo m) throws Exception {
    // The link name matches the "contents" path of the child added in createChildren.
    addChildLink(m, "contents", null);
  }

  @Override
  protected void createChildren() throws Exception {
    initAndAddChild(new WLDFCapturedImageContentsResourceMetaData());
  }
}
