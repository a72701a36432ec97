/*
 * Provides the form model for creating a captured image by asking
 * WLDFCapturedImageUtils.getImageCreateForm with the current invocation context. The base class
 * does the rest of the form handling.
 */
package weblogic.management.rest.bean.resources.custom;

import org.codehaus.jettison.json.JSONObject;

import weblogic.management.rest.bean.utils.custom.WLDFCapturedImageUtils;
import weblogic.management.rest.lib.bean.resources.CustomCollectionChildCreateFormResource;

public class WLDFCapturedImageCreateFormResource extends CustomCollectionChildCreateFormResource {
  public WLDFCapturedImageCreateFormResource() {
    // Does nothing
  }

  @Override
  protected JSONObject getModel() throws Exception {
    return WLDFCapturedImageUtils.getImageCreateForm(invocationContext());
  }
}
