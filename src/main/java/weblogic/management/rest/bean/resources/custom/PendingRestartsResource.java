/*
 * Builds a summary of the servers, partitions and system resources that report a pending restart.
 * getModel posts one nested query to the domainRuntime search resource and then walks the returned
 * server runtimes. Servers flagged restartRequired are listed directly. Pending system resource
 * names and restart-flagged partition names are gathered into sets across all servers. Each
 * gathered name is then looked up in the domain configuration and rendered with an identity
 * reference and self link, and names with no configuration bean are dropped.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.PartitionMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.configuration.SystemResourceMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.rest.lib.bean.resources.CustomSingletonChildResource;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.RestInvoker;

public class PendingRestartsResource extends CustomSingletonChildResource {

  private static final String PROP_RESTART_REQUIRED = "restartRequired";
  private static final String PROP_ADMIN_SERVER = "adminServer";
  private static final String SERVER_RUNTIMES = "serverRuntimes";
  private static final String PARTITION_RUNTIMES = "partitionRuntimes";
  private static final String PROP_PENDING_RESTART_SYSTEM_RESOURCES = "pendingRestartSystemResources";

  @Override
  protected JSONObject getModel(JsonFilter.Scope filter) throws Exception {
    // The search URL keeps the first two path segments of the current request and appends
    // domainRuntime/search. For example, a request under /a/b/... searches
    // /a/b/domainRuntime/search.
    String url = invocationContext().uriInfo().getBaseUriBuilder()
            .path(invocationContext().uriInfo().getPathSegments().get(0).getPath())
            .path(invocationContext().uriInfo().getPathSegments().get(1).getPath())
            .path("domainRuntime")
            .path("search")
            .build()
            .toString();

    // Create post body to search for pending restarts
    JSONArray noLinks = new JSONArray();

    // Search for the PartitionRuntimes of each ServerRuntime
    JSONArray prtFields = new JSONArray();
    prtFields.put("name");
    prtFields.put("restartRequired");

    // The query nests three levels. The domain runtime level asks for no fields. The
    // serverRuntimes level asks for name, restartRequired, adminServer and
    // pendingRestartSystemResources. The partitionRuntimes level asks for name and
    // restartRequired. Every level uses the empty links array.
    JSONObject prtQuery = new JSONObject();
    prtQuery.put("links", noLinks);
    prtQuery.put("fields", prtFields);

    // Search for ServerRuntimes
    JSONArray srtFields = new JSONArray();
    srtFields.put("name");
    srtFields.put("restartRequired");
    srtFields.put(PROP_ADMIN_SERVER);
    srtFields.put(PROP_PENDING_RESTART_SYSTEM_RESOURCES);

    JSONObject srtChildren = new JSONObject();
    srtChildren.put(PARTITION_RUNTIMES, prtQuery);

    JSONObject srtQuery = new JSONObject();
    srtQuery.put("links", noLinks);
    srtQuery.put("fields", srtFields);
    srtQuery.put("children", srtChildren);

    // Search for DomainRuntime
    JSONArray drtFields = new JSONArray();

    JSONObject drtChildren = new JSONObject();
    drtChildren.put(SERVER_RUNTIMES, srtQuery);

    // With drtFields empty, the domain runtime itself contributes no properties, so the response
    // is read only through its serverRuntimes child.
    JSONObject drtQuery = new JSONObject();
    drtQuery.put("links", noLinks);
    drtQuery.put("fields", drtFields);
    drtQuery.put("children", drtChildren);

    MultivaluedMap<String, String> queryParams = new MultivaluedHashMap<>();
    queryParams.add("fields", "name,restartRequired,adminServer,pendingRestartSystemResources");
    queryParams.add("links", "none");

    // Build up final result item
    JSONObject item = new JSONObject();

    // Each array is attached to item before it is filled, so entries put later still appear in the
    // result. A property the filter excludes is never attached, and its array is filled but not
    // returned.
    JSONArray servers = new JSONArray();
    addPropertyToItem(item, filter, "servers", servers);

    JSONArray partitions = new JSONArray();
    addPropertyToItem(item, filter, "partitions", partitions);

    JSONArray resources = new JSONArray();
    addPropertyToItem(item, filter, "systemResources", resources);

    // Execute search to get restarts
    DomainMBean domain = (DomainMBean)invocationContext().bean();
    JSONObject entity = RestInvoker.post(invocationContext(), url, drtQuery, RestInvoker.queryParams()).getJsonEntity();

    // Each element of serverRuntimes.items is one server runtime with the fields requested above.
    JSONArray serverRts = entity.getJSONObject(SERVER_RUNTIMES).getJSONArray("items");
    // The sets merge names across servers, so a resource pending on two servers yields one
    // systemResources entry. HashSet iteration means output order is not fixed.
    Set<String> resourceNames = new HashSet<>();
    Set<String> partitionNames = new HashSet<>();
    for (int i = 0; i < serverRts.length(); i++) {
      JSONObject serverRt = serverRts.getJSONObject(i);
      // A server runtime without restartRequired is skipped entirely, including its pending
      // resources and partitions.
      if (serverRt.has(PROP_RESTART_REQUIRED)) {
        if (serverRt.getBoolean(PROP_RESTART_REQUIRED)) {
          // The runtime name is matched to a configuration ServerMBean, and a server with no
          // matching configuration is left out.
          ServerMBean svr = domain.lookupServer(serverRt.getString("name"));
          if (svr != null) {
            servers.put(getServerJson(svr, serverRt));
          }
        }

        JSONArray a = serverRt.getJSONArray(PROP_PENDING_RESTART_SYSTEM_RESOURCES);
        for (int j = 0; j < a.length(); j++) {
          resourceNames.add(a.getString(j));
        }

        a = serverRt.getJSONObject(PARTITION_RUNTIMES).getJSONArray("items");
        for (int j = 0; j < a.length(); j++) {
          JSONObject partitionRt = a.getJSONObject(j);
          if (partitionRt.getBoolean(PROP_RESTART_REQUIRED)) {
            partitionNames.add(partitionRt.getString("name"));
          }
        }
      }
    }

    // Partitions and resources are resolved only after all servers are read, so each name is
    // looked up once.
    for (String partitionName: partitionNames) {
      PartitionMBean pt = domain.lookupPartition(partitionName);
      if (pt != null) {
        partitions.put(getPartitionJson(pt));
      }
    }

    for (String resourceName: resourceNames) {
      SystemResourceMBean sr = domain.lookupSystemResource(resourceName);
      if (sr != null) {
        resources.put(getSystemResourceJson(sr));
      }
    }

    return item;
  }

  /**
   * Renders one server entry. A clone of the invocation context bound to the configuration bean
   * provides the identity reference and self link, and the links filter follows the request query.
   * name and adminServer are copied from the search result, not from the bean.
   */
  private Object getServerJson(ServerMBean mbean, JSONObject serverRtInfo) throws Exception {
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(invocationContext().query()));
    JSONObject item = new JSONObject();
    rb.setEntity(item);

    InvocationContext beanIc = invocationContext().clone(mbean);
    item.put("identity", (Object) PathUtils.getReferencedBeanJson(beanIc));
    rb.addSelfResourceLinks(PathUtils.getUri(beanIc));

    item.put("name", serverRtInfo.get("name"));
    item.put(PROP_ADMIN_SERVER, serverRtInfo.get(PROP_ADMIN_SERVER));

    return rb.toJson();
  }

  /**
   * Same shape as a server entry, but the name comes from the configuration bean.
   */
  private Object getPartitionJson(PartitionMBean mbean) throws Exception {
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(invocationContext().query()));
    JSONObject item = new JSONObject();
    rb.setEntity(item);

    InvocationContext beanIc = invocationContext().clone(mbean);
    item.put("identity", (Object) PathUtils.getReferencedBeanJson(beanIc));
    rb.addSelfResourceLinks(PathUtils.getUri(beanIc));

    item.put("name", mbean.getName());

    return rb.toJson();
  }

  private Object getPartitionJson(String partitionName) throws Exception {
    JSONObject item = new JSONObject();
    item.put("name", partitionName);
    return item;
  }

  /**
   * Adds the resource type and a targets array, with each target rendered by getTargetJson. If
   * getTargets returns null, the array is left empty.
   */
  private Object getSystemResourceJson(SystemResourceMBean mbean) throws Exception {
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(invocationContext().query()));
    JSONObject item = new JSONObject();
    rb.setEntity(item);

    InvocationContext beanIc = invocationContext().clone(mbean);
    item.put("identity", (Object) PathUtils.getReferencedBeanJson(beanIc));
    rb.addSelfResourceLinks(PathUtils.getUri(beanIc));

    item.put("name", mbean.getName());
    item.put("type", mbean.getType());
    JSONArray targets = new JSONArray();
    item.put("targets", targets);
    TargetMBean[] tgts = mbean.getTargets();
    if (tgts != null) {
      for (TargetMBean tgt: tgts) {
        targets.put(getTargetJson(tgt));
      }
    }

    return rb.toJson();
  }

  /**
   * Target entries carry identity, self link and name, like partition entries.
   */
  private Object getTargetJson(TargetMBean mbean) throws Exception {
    RestJsonResponseBody rb = restJsonResponseBody(getLinksFilter(invocationContext().query()));
    JSONObject item = new JSONObject();
    rb.setEntity(item);

    InvocationContext beanIc = invocationContext().clone(mbean);
    item.put("identity", (Object) PathUtils.getReferencedBeanJson(beanIc));
    rb.addSelfResourceLinks(PathUtils.getUri(beanIc));

    item.put("name", mbean.getName());

    return rb.toJson();
  }

  /**
   * The property is put only when the filter scope includes it. For example, a filter admitting
   * only "servers" yields an item with just that key.
   */
  private void addPropertyToItem(JSONObject item, JsonFilter.Scope filter, String property, Object value) throws Exception {
    if (filter.include(property)) {
      item.put(property, value);
    }
  }

}
