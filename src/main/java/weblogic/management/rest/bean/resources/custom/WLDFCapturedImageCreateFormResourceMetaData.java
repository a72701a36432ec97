/*
 * Metadata for the captured image create form, using the same WLDFCapturedImageMBean entity class
 * as the collection and item metadata.
 */
package weblogic.management.rest.bean.resources.custom;

import weblogic.management.rest.lib.bean.resources.CustomCollectionChildCreateFormResourceMetaData;

public class WLDFCapturedImageCreateFormResourceMetaData extends CustomCollectionChildCreateFormResourceMetaData {
  public WLDFCapturedImageCreateFormResourceMetaData() {
    // Do nothing
  }

  @Override
  public String entityClassName() throws Exception {
    return "weblogic.management.runtime.WLDFCapturedImageMBean";
  }
}
