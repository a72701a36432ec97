/*
 * Root resource for the server runtime tree, with its bean taken from TreeUtils for the request.
 * It extends the base response so that pendingRestartSystemResources, which the base does not
 * supply, can be requested through the fields query.
 */
package weblogic.management.rest.bean.resources.custom;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.lib.bean.resources.RootBeanResource;
import weblogic.management.rest.lib.bean.utils.TreeUtils;
import weblogic.management.runtime.ServerRuntimeMBean;

public class ServerRuntimeBeanResource extends RootBeanResource {

  private static final String PROP_PENDING_RESTART_SYSTEM_RESOURCES = "pendingRestartSystemResources";

  @Override
  // /serverRuntime
  protected Object getRootBean() throws Exception {
    return TreeUtils.getServerRuntimeBean(getRequest());
  }

  /*
   * Adds pendingRestartSystemResources to the entity when the query's fields ask for it
   */
  @Override
  public RestJsonResponseBody getRB() throws Exception {
    RestJsonResponseBody rb = super.getRB();

    JSONObject query = invocationContext().query();
    // The property is added only when the query names fields explicitly and the filter admits it,
    // so a request without fields gets the base entity unchanged.
    if ((query != null) && query.has("fields")) {
      JsonFilter.Scope filter = getPropertiesFilter(query).newScope();
      if (filter.include(PROP_PENDING_RESTART_SYSTEM_RESOURCES)) {
        JSONArray pending = new JSONArray();
        String[] resources = ((ServerRuntimeMBean)getBean()).getPendingRestartSystemResources();
        // A null array from the bean still produces the key, holding an empty JSON array.
        if (resources != null) {
          for (String resource : resources) {
            pending.put(resource);
          }
        }
        rb.getEntity().put(PROP_PENDING_RESTART_SYSTEM_RESOURCES, pending);
      }
    }

    return rb;
  }

}
