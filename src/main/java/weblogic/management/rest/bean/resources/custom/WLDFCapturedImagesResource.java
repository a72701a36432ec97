/*
 * The collection of captured images. Its identities come from
 * WLDFCapturedImageUtils.getAllImageNames. Creation is turned on, and the posted entity is passed
 * to WLDFCapturedImageUtils.createImage along with the collection path. A child is resolved only
 * for a name that imageExists confirms.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.List;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;

import weblogic.management.rest.bean.utils.custom.WLDFCapturedImageUtils;
import weblogic.management.rest.lib.bean.resources.CustomCollectionResource;

public class WLDFCapturedImagesResource extends CustomCollectionResource {
  public WLDFCapturedImagesResource() {
    // Do nothing
  }

  @Override
  protected List<String> getAllIdentities() throws Exception {
    return WLDFCapturedImageUtils.getAllImageNames(invocationContext());
  }

  @Override
  protected boolean _supportsCreate() throws Exception {
    // Creation is turned on here, and the metadata also reports supportsPOST as true.
    return true;
  }

  @Override
  protected Response _create(JSONObject entity) throws Exception {
    return WLDFCapturedImageUtils.createImage(invocationContext(), getPath(), entity);
  }

  @Override
  protected Object _getSubResource(String subResourceName, JSONObject childrenQuery) throws Exception {
    // Names for which imageExists is false give null and never reach WLDFCapturedImageResource.
    if (!WLDFCapturedImageUtils.imageExists(invocationContext(), subResourceName)) {
      return null;
    }

    return getSubResource(WLDFCapturedImageResource.class, subResourceName, childrenQuery);
  }
}
