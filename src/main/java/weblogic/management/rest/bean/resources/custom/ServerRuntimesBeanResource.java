/*
 * Serves GET on the server runtimes collection by fanning one search out to the domain's servers
 * and returning one item per server, while a named server's subtree is handed to
 * ServerRuntimeDelegateResource. getRB builds the fanout parameters from the query, the server
 * names it identifies and the forwarded query parameters. It posts them to
 * FanoutSearchServerRuntimesResource and times that call. consolidateFannedOutResponse then checks
 * the status and converts each server's result through consolidateServer. It returns either the
 * items with their messages or, when includeStatistics is true, the whole fanout entity with
 * timings. Whether results are merged across servers decides both the links and how each item is
 * cleaned.
 */
package weblogic.management.rest.bean.resources.custom;

import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.rest.bean.utils.custom.FanoutUtils;
import weblogic.management.rest.bean.utils.custom.ServerRuntimeLinkTransformer;
import weblogic.management.rest.lib.bean.resources.CustomCollectionResource;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.QueryUtils;
import weblogic.management.rest.lib.bean.utils.RestInvoker;

/**
 * This resource handles the /serverRuntimes collection resource.
 *
 *   - GET /serverRuntimes
 *     Fan-out to the servers in the domain, and combine the responses.
 *
 *   - /serverRuntimes/{serverName}/...
 *     Delegated to ServerRuntimeDelegateResource.
 **/
public class ServerRuntimesBeanResource extends CustomCollectionResource {
  private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ServerRuntimesBeanResource.class);


  @Override
  protected Object _getSubResource(String subResourceName, JSONObject childrenQuery) throws Exception {
    // Each child name becomes a delegate resource for that server, which forwards the rest of the
    // path.
    return getSubResource(ServerRuntimeDelegateResource.class, subResourceName, childrenQuery);
  }

  // Fan-out the query to the servers in the domain and consolidate
  // the results into one item per server.
  public RestJsonResponseBody getRB() throws Exception {
    Collection<String> explicitServers
      = QueryUtils.getIdentities(invocationContext().request(),
                                 "name", invocationContext().query()
                              );

    JSONObject params = FanoutUtils.getFanout(invocationContext(), explicitServers);
    JSONObject childrenQuery = invocationContext().query();

    // Without merging, each server is sent only the children part of the query; with merging, the
    // query goes out whole.
    if (!FanoutUtils.isMergeAcrossServers(invocationContext(), childrenQuery)) {
      childrenQuery = QueryUtils.getChildrenQuery(childrenQuery);
    }

    FanoutUtils.validateQuery(invocationContext(), childrenQuery);

    // The validated query becomes the request body of the fanout POST.
    params.put("requestBody", childrenQuery);

    // Remove irrelevant query params and include the rest in the fanout
    MultivaluedMap<String, String> qps = getFanoutQueryParamsToForward();
    // requestMaxWaitMillis is left out of the parameters passed on to the fanout.
    params.put("queryParams", getQueryParamsJson(qps));

    // The response body is built from the original query, not childrenQuery, so the links filter
    // follows what the caller asked for.
    RestJsonResponseBody rb
      = getServerRuntimesResponseBody(invocationContext().query());

    long t1, t2;
    // t1 and t2 bracket only the fanout call and are reported only when includeStatistics is set.
    t1 = System.currentTimeMillis();
    Response r = getFanoutResponse(params);
    t2 = System.currentTimeMillis();

    consolidateFannedOutResponse(rb, r, childrenQuery, t1, t2);

    return rb;
  }


   private Response getFanoutResponse(JSONObject params) throws Exception {
    FanoutSearchServerRuntimesResource fanoutResource
      = getSubResource(FanoutSearchServerRuntimesResource.class);

    // The fanout resource's POST handler is called directly as a Java method, with the assembled
    // parameters as its body.
    return fanoutResource.jaxrsPost(params);
  }



  private RestJsonResponseBody getServerRuntimesResponseBody(JSONObject query) throws Exception {
    RestJsonResponseBody rb
      = restJsonResponseBody(QueryUtils.getLinksFilter(getRequest(), query));
    List<String> path = PathUtils.getBeanPath(invocationContext());

    // Parent and self links are added only when results are not merged across servers.
    if (!FanoutUtils.isMergeAcrossServers(invocationContext(), query)) {
      rb.addParentResourceLink(PathUtils.getTreeRelativeUri(invocationContext(), path, new String[0]));
      rb.addSelfResourceLinks(PathUtils.getTreeRelativeUri(invocationContext(), path, new String[] {"serverRuntimes"}));
    }
    return rb;
  }


  private void consolidateFannedOutResponse(RestJsonResponseBody rb,
                                            Response resp,
                                            JSONObject query,
                                            long rpcT1, long rpcT2) throws Exception {

    // Any status other than 200 from the fanout is thrown with that same response, so the caller
    // gets its status and body.
    if (resp.getStatus() != Response.Status.OK.getStatusCode()) {
      throw new WebApplicationException(resp);
    }

    // The entity is cast to ResponseBody; its JSON holds the per-server results under
    // response.items.
    JSONObject newEntity = ((ResponseBody)resp.getEntity()).toJson();

    long jsonT1, jsonT2;
    jsonT1 = System.currentTimeMillis();
    JSONArray entities = consolidateServers(newEntity.getJSONObject("response").getJSONArray("items"), query);
    jsonT2 = System.currentTimeMillis();

    // With includeStatistics the full fanout entity is kept, with response replaced by the
    // consolidated array and the RPC and JSON timings added; otherwise only the items and the
    // top-level messages are returned.
    if (includeStatistics()) {
      newEntity.put("response", entities);
      FanoutUtils.addTiming(newEntity, "serverRuntimesRpcStart", "serverRuntimesRpcTime", rpcT1, rpcT2);
      FanoutUtils.addTiming(newEntity, "serverRuntimesJsonStart", "serverRuntimesJsonTime", jsonT1, jsonT2);
      rb.setEntity(newEntity);
    }
    else {
      rb.setEntity(null);
      rb.setEntities(entities);
      RestInvoker.copyMessages(newEntity, rb);
    }

  }

  private JSONArray consolidateServers(JSONArray serverEntities, JSONObject query) throws Exception {
    JSONArray entities = new JSONArray();
    for(int i=0; i< serverEntities.length(); i++) {
      // Server order is kept, one output item per fanout item.
      entities.put(consolidateServer(serverEntities.getJSONObject(i), query));
    }
    return entities;
  }

  private JSONObject consolidateServer(JSONObject serverEntity, JSONObject query) throws Exception {
    RestJsonResponseBody serverRb = restJsonResponseBody();

    JSONObject response = serverEntity.getJSONObject("response");
    // A failed server's result is copied with no link rewriting, unless it carries a 400, which
    // stops the whole request.
    if (JsonUtil.optBoolean(serverEntity, "serverFailed")) {
      rethrowBadRequest(response);
      RestInvoker.copyEntity(response, serverRb, null);
    }
    else {

      // Merged results are cleaned of internal merge keys and copied with no link transformer;
      // per-server results get links rewritten for the server named in the item.
      if (FanoutUtils.isMergeAcrossServers(invocationContext(), query)) {
        removeInternalMergeInfo(response, query);
        RestInvoker.copyEntity(response, serverRb, null);
      }
      else {

        String server = serverEntity.getString("server");
        RestInvoker.copyEntity(response, serverRb, new ServerRuntimeLinkTransformer(invocationContext(), server));
      }

      RestInvoker.copyMessages(response, serverRb);
    }
    return serverRb.toJson();
  }


  /**
   * httpStatus is read with optInt, so a missing value does not match 400 and the method returns
   * without throwing.
   */
  private void rethrowBadRequest(JSONObject response) throws Exception {
    int sc = Response.Status.BAD_REQUEST.getStatusCode();
    if (JsonUtil.optInt(response, "httpStatus") == sc) {
      // A single general message becomes a plain bad request; otherwise the whole result, without
      // name and identity, is sent back as the 400 body.
      String message = getSingleMessage(response);
      if (message != null) {
        throw badRequest(message);
      }

      response.remove("name");
      response.remove("identity");

      throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity(response).build());
    }
  }



  // Returns the only non-field message, or null if there is none or more than one
  private String getSingleMessage(JSONObject response) throws Exception {
    String message = null;
    JSONObject rb = response.optJSONObject("responseBody");
    if (rb != null) {
      JSONArray msgs = rb.optJSONArray("messages");
      // Messages tied to a field are skipped; e.g. [{message: a}, {field: x, message: b}] gives a,
      // while two messages without a field give null.
      for(int i=0; msgs != null && i < msgs.length(); i++) {
        JSONObject msg = msgs.optJSONObject(i);
        if (msg != null && !msg.has("field")) {
           String m = msg.optString("message");
           if (m != null) {
             if (message != null) return null;
             message = m;
           }
        }
      }
    }

    return message;
  }

  // This is stuff we don't want to expose publicly
  private void removeInternalMergeInfo(JSONObject bean, JSONObject query) throws Exception {
    // These keys are removed at every level, since the recursion below follows the query's
    // children.
    bean.remove("_mergeId");
    bean.remove("identity");


    // Only children named in the query are visited, each with its own child query, so the
    // recursion follows the shape of the query.
    JSONObject children = query.optJSONObject("children");

    if (children != null) {
      Iterator<String> i = children.keys();
      while (i.hasNext()) {
        String child = i.next();
        JSONObject childQuery = children.getJSONObject(child);
        JSONObject value = bean.optJSONObject(child);
        if (value != null) {
          // An items object holds a collection keyed by merge id, and it is replaced by an array
          // of its values, which drops those keys; without items the child is a singleton and is
          // cleaned in place.
          JSONObject childBeansObject = value.optJSONObject("items");
          if (childBeansObject != null) {
            JSONArray childBeansArray = new JSONArray();
            // Putting the new array first does not disturb the loop, because childBeansObject
            // still refers to the old object being iterated.
            value.put("items", childBeansArray);
            for(Iterator<String> j = childBeansObject.keys(); j.hasNext();) {
              String id = j.next();
              JSONObject collectionChild = childBeansObject.getJSONObject(id);
              removeInternalMergeInfo(collectionChild, childQuery);
              childBeansArray.put(collectionChild);
            }
          }
          else {
            JSONObject singletonChild = value;
            removeInternalMergeInfo(singletonChild, childQuery);
          }
        }

      }

    }
  }

  private JSONObject copyEntity(String serverName, JSONObject rspb) throws Exception {
    RestJsonResponseBody rb = restJsonResponseBody();
    RestInvoker.copyEntity(rspb, rb,
               new ServerRuntimeLinkTransformer(invocationContext(), serverName));
    return rb.toJson();
  }

  private MultivaluedMap<String,String> getQueryParamsToForward() throws Exception {
    return uriInfo.getQueryParameters(false);
  }

  private MultivaluedMap<String,String> getFanoutQueryParamsToForward() throws Exception {
    MultivaluedMap<String,String> qps = getQueryParamsToForward();
    // The request's map is copied before the removal, so it is never changed; without
    // requestMaxWaitMillis the same map is returned.
    if (!qps.containsKey("requestMaxWaitMillis")) return qps;

    MultivaluedMap<String,String> rtn = new MultivaluedHashMap<String,String>(qps);
    rtn.remove("requestMaxWaitMillis");
    return rtn;
  }

  private JSONObject getQueryParamsJson(MultivaluedMap<String,String> qps) throws Exception {
    JSONObject json = new JSONObject();
    for(String key : qps.keySet()) {
      // Only the first value of each key is forwarded; e.g. a=1&a=2 gives {a: 1}.
      json.put(key, (Object) qps.getFirst(key));
    }
    return json;
  }

  private String reHost(String url, String serverUrl) throws Exception {
    String path = new URL(url).getPath();
    int idx     = path.indexOf(getContextRoot());
    String restPath = path.substring(idx);
    return serverUrl + "/" + restPath;
  }

  private String getContextRoot() throws Exception {
    return "management";
  }

  private boolean includeStatistics() {
    String str = uriInfo.getQueryParameters().getFirst("includeStatistics");
    // parseBoolean is true only for true in any letter case; a missing parameter gives false.
    return Boolean.parseBoolean(str);
  }

}
