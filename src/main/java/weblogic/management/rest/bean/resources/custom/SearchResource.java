/*
 * Passes the posted query JSON to the parent resource's search. The parent must be a
 * RootBeanResource, otherwise the cast throws ClassCastException.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;

import weblogic.management.rest.lib.bean.resources.CustomActionResource;
import weblogic.management.rest.lib.bean.resources.RootBeanResource;

public class SearchResource extends CustomActionResource {

  @Override
  protected Response act(JSONObject query) throws Exception {
    return ((RootBeanResource)getParentResource()).search(query);
  }

}
