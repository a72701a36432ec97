/*
 * One captured image in the collection. The model comes from WLDFCapturedImageUtils for this
 * resource's path and the requested scope. The response gets a single "contents" link, and the
 * locator serves only the "contents" child, returning null for any other name. The name in the
 * link and the name checked in the locator must stay the same.
 */
package weblogic.management.rest.bean.resources.custom;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.bean.utils.custom.WLDFCapturedImageUtils;
import weblogic.management.rest.lib.bean.resources.CustomCollectionChildResource;
import weblogic.management.rest.lib.bean.utils.PathUtils;

public class WLDFCapturedImageResource extends CustomCollectionChildResource {
  public WLDFCapturedImageResource() {
    // Do nothing
  }

  @Override
  protected JSONObject getModel(JsonFilter.Scope scope) throws Exception {
    return WLDFCapturedImageUtils.getImage(invocationContext(), getPath(), scope);
  }

  @Override
  protected void addLinks(RestJsonResponseBody rb) throws Exception {
    // The link URI is this resource's self path with "contents" appended, resolved relative to its
    // tree.
    rb.addResourceLink("contents", PathUtils.getTreeRelativeUri(invocationContext(), getSelfPath(), "contents"));
  }

  @Override
  protected Object _getSubResource(String subResourceName, JSONObject childrenQuery) throws Exception {
    if ("contents".equals(subResourceName)) {
      return getSubResource(WLDFCapturedImageContentsResource.class, subResourceName, childrenQuery);
    }

    return null;
  }
}
