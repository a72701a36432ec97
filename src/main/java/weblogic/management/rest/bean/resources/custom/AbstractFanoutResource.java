/*
 * Runs one REST request across many servers in parallel and merges their replies into a single
 * JSON body. A POST carries a "fanout" plan listing servers and their URLs; each entry becomes
 * either a leaf worker, which calls that server directly, or a fanout worker, which forwards a
 * nested plan to a server that fans out again. All workers run under one WorkManagerUtils.doWork
 * call bounded by maxWait. Each worker's outcome becomes an item, whether success, nested items,
 * timeout or failure, and timings go under "statistics". The subclass supplies the two worker
 * factories and may reshape the merged body in consolidateResponse.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.composite.CompositeResource;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.model.RestJsonResponseBody;
import org.glassfish.admin.rest.utils.ExceptionUtil;

import weblogic.management.configuration.RestfulManagementServicesMBean;
import weblogic.management.rest.bean.utils.custom.FanoutUtils;
import weblogic.management.rest.lib.bean.resources.BaseResource;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.ResiliencyUtils.ResiliencyConfig;
import weblogic.management.rest.lib.bean.utils.RestInvoker;
import weblogic.management.rest.lib.bean.utils.RestInvoker.QueryParams;
import weblogic.management.rest.lib.bean.utils.RestInvoker.ResponseWrapper;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.utils.Worker;

public abstract class AbstractFanoutResource extends BaseResource {

  private final static DebugLogger DEBUG = DebugLogger
      .getDebugLogger(AbstractFanoutResource.class);

  private InvocationContext ic;

  @POST
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsPost(JSONObject params) throws Exception {
    // The whole fanout and merge finishes before acted builds the HTTP response, so a slow server
    // delays the reply by at most the work-manager wait.
    return acted(fanout(params));
  }

  @OPTIONS
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsOptions() throws Exception {
    return options();
  }

  /**
   * Builds the invocation context only after the parent has copied request and URI state, because
   * the context is built from getUriInfo and getRequest. Checked throwables are wrapped so they
   * can leave this method.
   */
  @Override
  protected void copyContext(CompositeResource other) {
    super.copyContext(other);
    try {
      ic = new InvocationContext(getUriInfo(), getRequest(), null, null);
    } catch (Throwable t) {
      throw t instanceof RuntimeException ? (RuntimeException) t
          : new RuntimeException(t);
    }
  }

  /**
   * Returns null until copyContext has run.
   */
  protected InvocationContext invocationContext() {
    return ic;
  }

  protected boolean supportsGet() {
    return false;
  }

  protected boolean supportsPost() {
    return true;
  }

  /**
   * An AbstractFanoutResource is for handling fanout requests for a single bean
   * type/resource and is for the subclass to implement specific methods:
   * createLeafWorker, createFanoutWorker, consolidateResponse
   */
  private RestJsonResponseBody fanout(JSONObject params) throws Exception {

    // Consolidation runs only after every worker's item has been merged, so subclasses see the
    // complete items array.
    RestJsonResponseBody rb = doFanout(params);

    long t1 = System.currentTimeMillis();

    consolidateResponse(rb, params.optJSONObject("requestBody"));

    long t2 = System.currentTimeMillis();
    // The "statistics" object must already exist here; doWork always creates it.
    FanoutUtils.addTiming(
        rb.getEntity().getJSONObject("statistics"),
        "consolidateStart", "consolidateTime", t1, t2);

    return rb;
  }

  /**
   * Service method to be implemented by subclass and is invoked when no
   * additional fanout is required for this resource
   * 
   * @param server
   * @return
   * @throws Exception
   */
  protected abstract LeafWorker createLeafWorker(String server)
      throws Exception;

  /**
   * Service method to be implemented by subclass and is invoked when
   * additional fanout is required for this resource
   * 
   * @param server
   * @return
   * @throws Exception
   */
  protected abstract FanoutWorker createFanoutWorker(String server)
      throws Exception;

  /**
   * Service method that may optionally be implemented by the subclass if
   * response needs to be fixed up after all servers/beans have been processed,
   * eg. the servers property count value.
   * 
   * @param rb
   * @param requestBody
   * @throws Exception
   */
  protected void consolidateResponse(RestJsonResponseBody rb,
      JSONObject requestBody) throws Exception {
  }

  /**
   * Expects params shaped as {fanout: {maxWait, servers: [{server, url, fanout?}]}, requestBody?,
   * queryParams?}; a missing "fanout", "maxWait", "server" or "url" throws JSONException before
   * any worker runs. A server entry with its own "fanout" gets a forwarding worker; otherwise it
   * gets a leaf worker. Leaf workers receive parsed query params and maxWait; fanout workers
   * receive the raw JSON query params so they can forward them unchanged.
   */
  private RestJsonResponseBody doFanout(JSONObject params) throws Exception {
    Collection<NodeWorker> workers = new ArrayList<NodeWorker>();
    JSONObject fanout = params.getJSONObject("fanout");
    JSONObject requestBody = params.optJSONObject("requestBody");
    JSONObject queryParams = params.optJSONObject("queryParams");
    QueryParams qps = getQueryParams(queryParams);
    int maxWait = fanout.getInt("maxWait");
    JSONArray servers = fanout.getJSONArray("servers");
    // Read once per request, so every worker in this fanout shares the same timeouts.
    ResiliencyConfig rc = getResiliencyConfig();

    for (int i = 0; i < servers.length(); i++) {
      JSONObject serverInfo = servers.getJSONObject(i);
      String server = serverInfo.getString("server");
      String url = serverInfo.getString("url");
      if (serverInfo.has("fanout")) {
        FanoutWorker worker = createFanoutWorker(server);
        worker.init(url, rc, requestBody, queryParams,
            serverInfo.getJSONObject("fanout"));
        workers.add(worker);
      } else {
        LeafWorker worker = createLeafWorker(server);
        worker.init(url, rc, maxWait, requestBody, qps);
        workers.add(worker);
      }
    }
    return doWork(getRequest(), maxWait, workers);
  }

  /**
   * A null JSON object yields an empty QueryParams; otherwise each key is copied with its value
   * read as a string.
   */
  private QueryParams getQueryParams(JSONObject qps) throws Exception {
    QueryParams queryParams = RestInvoker.queryParams();

    if (qps != null) {
      Iterator<String> i = qps.keys();

      while (i.hasNext()) {
        String key = i.next();
        queryParams.put(key, qps.getString(key));
      }
    }

    return queryParams;
  }

  /**
   * Builds the entity {response: {items: []}, statistics: {servers: []}} before running workers,
   * so every handler below appends into the same arrays. Workers are then classified in their
   * original order: done and succeeded is merged; done but failed is rethrown and caught as a 500
   * item; started but unfinished, or never started, becomes a 504 item.
   */
  private RestJsonResponseBody doWork(HttpServletRequest request, int maxWait,
      Collection<NodeWorker> workers) throws Exception {

    RestJsonResponseBody rb = restJsonResponseBody();
    JSONObject entity = new JSONObject();
    rb.setEntity(entity);
    JSONObject resp = new JSONObject();
    entity.put("response", resp);
    JSONArray items = new JSONArray();
    resp.put("items", items);

    JSONObject stats = new JSONObject();
    entity.put("statistics", stats);

    JSONArray serversStats = new JSONArray();
    stats.put("servers", serversStats);

    long t1 = System.currentTimeMillis();
    
    // Blocks until all workers finish or maxWait elapses; results are read only after this
    // returns.
    WorkManagerUtils.doWork(workers, request, maxWait);

    long t2 = System.currentTimeMillis();

    FanoutUtils.addTiming(stats, "workersStart", "workersTime", t1, t2);

    long t11 = System.currentTimeMillis();

    for (NodeWorker worker : workers) {
      WorkResult<String, JSONObject> result = worker.getResult();
      String serverName = result.getIdentity();

      try {
        if (result.done()) {
          if (result.succeeded()) {
            handleSuccessfulWorker(rb, items, serversStats, serverName, worker);
          } else {
            throw result.getFailure();
          }
        } else if (result.started()) {
          handleWorkManagerTimedOutBeforeServerWorkerFinished(items,
              serverName, worker);
        } else {
          handleWorkManagerTimedOutBeforeServerWorkerStarted(items, serverName,
              worker);
        }
      } catch (Throwable t) {
        // Also catches JSON errors raised while merging a successful result, so one bad server
        // reply becomes an error item rather than failing the whole request.
        handleUnexpectedServerFailure(items, serverName, t, worker);
      }
    }

    long t21 = System.currentTimeMillis();

    FanoutUtils.addTiming(stats, "jsonStart", "jsonTime", t11, t21);

    return rb;
  }

  /**
   * A successful worker can still carry a server-failed item, because NodeWorker.doWork turns its
   * own errors into items. In that case the item is kept and any servers behind that node are
   * reported as 502. A reply containing "statistics" is taken as a nested fanout result shaped
   * like the doWork entity. Its items are flattened into this list, its statistics are attached to
   * this server's stats, and its messages are copied.
   */
  private void handleSuccessfulWorker(RestJsonResponseBody rb, JSONArray items,
      JSONArray serversStats, String serverName, NodeWorker worker)
      throws Exception {
    JSONObject serverStats = new JSONObject();
    FanoutUtils.addTiming(serverStats, "workerStart", "workerTime",
        worker.getStartTime(), worker.getEndTime());
    serverStats.put("server", serverName);
    serversStats.put(serverStats);
    JSONObject item = worker.getResult().getResult();

    if (item != null) {
      if (item.optBoolean("serverFailed")) {
        items.put(item);
        reportFanoutNotProcessed(items, Status.BAD_GATEWAY.getStatusCode(),
            worker);
      } else {
        JSONObject response = item.getJSONObject("response");
        if (response.has("statistics")) {
          serverStats.put("statistics",
              response.getJSONObject("statistics"));
          JSONArray subServers = response.getJSONObject("response")
              .getJSONArray("items");
          for (int i = 0; i < subServers.length(); i++) {
            items.put(subServers.getJSONObject(i));
          }
          RestInvoker.copyMessages(response, rb);
        } else {
          items.put(item);
        }
      }
    }
  }

  private void handleWorkManagerTimedOutBeforeServerWorkerFinished(
      JSONArray items, String serverName, NodeWorker worker) throws Exception {
    addPerServerGatewayTimeout(items, serverName, worker);
  }

  private void handleWorkManagerTimedOutBeforeServerWorkerStarted(
      JSONArray items, String serverName, NodeWorker worker) throws Exception {
    addPerServerGatewayTimeout(items, serverName, worker);
  }

  /**
   * Timeout example: if fanout worker B was to reach servers [B, C] and times out, items gain B
   * with 504 and then C with 504.
   */
  private void addPerServerGatewayTimeout(JSONArray items, String serverName,
      NodeWorker worker) throws Exception {
    int sc = Status.GATEWAY_TIMEOUT.getStatusCode();
    items.put(createServerErrorItem(serverName, sc, null));
    reportFanoutNotProcessed(items, sc, worker);
  }

  private void handleUnexpectedServerFailure(JSONArray items,
      String serverName, Throwable throwable, NodeWorker worker)
      throws Exception {
    // Logged here because the failure otherwise survives only as JSON inside the item.
    ExceptionUtil.log(getRequest(), throwable);
    ResponseBody rb = newResponseBody();
    rb.addFailure(throwable);
    items.put(createServerErrorItem(serverName,
        Status.INTERNAL_SERVER_ERROR.getStatusCode(), rb.toJson()));
    reportFanoutNotProcessed(items, Status.BAD_GATEWAY.getStatusCode(), worker);
  }

  /**
   * Leaf workers have no servers behind them, so nothing more is reported for them.
   */
  private void reportFanoutNotProcessed(JSONArray items, int statusCode,
      NodeWorker worker) throws Exception {
    // if worker doesn't support fanout, skip
    if (worker instanceof FanoutWorker) {
      reportFanoutNotProcessed(items, statusCode,
          ((FanoutWorker) worker).getFanoutRequestBody());
    }
  }

  /**
   * Walks the forwarded fanout plan recursively and adds an error item for each downstream server
   * except the forwarding server itself, which already has its own item. The "server" key compared
   * here is the one FanoutWorker.init writes. Descendants are added before their parent entry, and
   * a plan with no "fanout" ends the recursion.
   */
  private void reportFanoutNotProcessed(JSONArray items, int statusCode,
      JSONObject serverFanoutInfo) throws Exception {
    JSONObject fanout = serverFanoutInfo.optJSONObject("fanout");

    if (fanout == null) {
      return;
    }

    String fanoutServerName = serverFanoutInfo.getString("server");
    JSONArray servers = fanout.getJSONArray("servers");

    for (int i = 0; i < servers.length(); i++) {
      JSONObject server = servers.getJSONObject(i);
      String serverName = server.getString("server");

      if (!serverName.equals(fanoutServerName)) {
        reportFanoutNotProcessed(items, statusCode, server);
        items.put(createServerErrorItem(serverName, statusCode, null));
      }
    }
  }

  /**
   * Reads the delegated-request connect, read and max-wait settings from the RESTful management
   * services MBean on every call.
   */
  private ResiliencyConfig getResiliencyConfig() {
    ResiliencyConfig rc = new ResiliencyConfig();
    RestfulManagementServicesMBean mbean = WorkManagerUtils
        .getRestfulManagementServicesMBean();
    rc.connectTimeout(mbean.getDelegatedRequestConnectTimeoutMillis());
    rc.readTimeout(mbean.getDelegatedRequestReadTimeoutMillis());
    rc.maxWait(mbean.getDelegatedRequestMaxWaitMillis());

    return rc;
  }

  /**
   * Base for per-server work: holds the target server and URL, then records wall-clock start and
   * end around _doWork so per-server timings can be reported. init must be called before the work
   * runs, or getUrl and getResiliencyConfig return null.
   */
  protected static abstract class NodeWorker extends
      Worker<String, JSONObject> {

    private String server;

    private String url;

    private ResiliencyConfig rc;

    private long startTime;

    private long endTime;

    protected NodeWorker(HttpServletRequest request, String server) {
      super(request, server);
      this.server = server;
    }

    protected void init(String url, ResiliencyConfig rc) throws Exception {
      this.url = url;
      this.rc = rc;
    }

    protected String getServer() {
      return server;
    }

    protected String getUrl() {
      return url;
    }

    protected ResiliencyConfig getResiliencyConfig() {
      return rc;
    }

    protected long getStartTime() {
      return startTime;
    }

    protected long getEndTime() {
      return endTime;
    }

    /**
     * Subclass should implement and manange its own try/catch block to track
     * failure and step out of the try block as soon as the response status is
     * known to release resource
     * 
     * @throws Exception
     */
    protected abstract FanoutResponse _doWork() throws Exception;

    /**
     * Turns every outcome into an item instead of throwing. A null or non-JSON entity is raised as
     * a WebApplicationException inside the try, so it goes through the same catch path as errors
     * thrown by the subclass.
     */
    @Override
    public JSONObject doWork(String serverName) throws Exception {
      startTime = System.currentTimeMillis();

      try {
        FanoutResponse fr = _doWork();
        Object entity = fr.getEntity();

        if (entity == null) {
          throw new WebApplicationException(Response.status(fr.getStatus())
              .build());
        }

        if (!(entity instanceof JSONObject)) {
          throw new WebApplicationException(Response.status(fr.getStatus())
              .entity(entity).build());
        }

        return createServerSuccessItem(getRequest(), serverName,
            (JSONObject) entity);
      } catch (Throwable t) {
        // Both branches below assign a real status, so the initial 0 never reaches the item.
        int httpStatus = 0;
        JSONObject rb = null;

        // handles wrapped exception handled by response entity directly such as
        // HttpErrorHandler
        if (t instanceof WebApplicationException) {
          Response r = ((WebApplicationException) t).getResponse();
          httpStatus = r.getStatus();
          Object entity = r.getEntity();
          // Error entities are normalised to JSON: JSONObject as is, ResponseBody via toJson, and
          // anything else via toString as a failure message.
          if (entity != null) {
            if (entity instanceof JSONObject) {
              rb = (JSONObject) entity;
            } else if (entity instanceof ResponseBody) {
              rb = ((ResponseBody) entity).toJson();
            } else {
              ResponseBody b = newResponseBody();
              b.addFailure(entity.toString());
              rb = b.toJson();
            }
          }
        }
        // handles all errors not covered above (exceptions not handled by a
        // response entity, i.e. funneled to an error page by a more general
        // application mecanism)
        else {
          httpStatus = Status.INTERNAL_SERVER_ERROR.getStatusCode();
          ResponseBody b = newResponseBody();
          b.addFailure(t);
          rb = b.toJson();
        }

        return createServerErrorItem(serverName, httpStatus, rb);
      }
      // Subclass must handle any exception in _doWork and finish within the
      // scope of the try block
      finally {
        // Set in finally so timings exist even for failed calls.
        endTime = System.currentTimeMillis();
      }
    }
  }

  /**
   * Worker for a server reached directly; carries the caller's body, parsed query params and the
   * fanout maxWait for the subclass's request.
   */
  protected static abstract class LeafWorker extends NodeWorker {

    private QueryParams queryParams;
    private JSONObject requestBody;
    private int fanoutMaxWait;

    protected LeafWorker(HttpServletRequest request, String server) {
      super(request, server);
    }

    protected void init(String url, ResiliencyConfig rc, int fanoutMaxWait,
        JSONObject requestBody, QueryParams queryParams) throws Exception {

      init(url, rc);
      this.queryParams = queryParams;
      this.requestBody = requestBody;
      this.fanoutMaxWait = fanoutMaxWait;
    }

    protected QueryParams getQueryParams() {
      return queryParams;
    }

    protected JSONObject getRequestBody() {
      return requestBody;
    }

    protected int getFanoutMaxWait() {
      return fanoutMaxWait;
    }
  }

  /**
   * Worker for a server that fans out further; init builds a body shaped like this resource's own
   * POST params, with an added "server" key naming the receiving server.
   */
  protected static abstract class FanoutWorker extends NodeWorker {

    private JSONObject fanoutRequestBody = new JSONObject();

    protected FanoutWorker(HttpServletRequest request, String server) {
      super(request, server);
    }

    protected JSONObject getFanoutRequestBody() {
      return fanoutRequestBody;
    }

    protected MultivaluedMap<String, String> getFanoutQueryParams() {
      return null;
    }

    protected void init(String url, ResiliencyConfig rc, JSONObject requestBody,
        JSONObject queryParams, JSONObject fanout) throws Exception {

      init(url, rc);
      // "server" lets reportFanoutNotProcessed skip this node when it lists the servers behind it.
      getFanoutRequestBody().put("server", getServer());
      getFanoutRequestBody().put("fanout", fanout);

      if (requestBody != null) {
        getFanoutRequestBody().put("requestBody", requestBody);
      }
      if (queryParams != null) {
        getFanoutRequestBody().put("queryParams", queryParams);
      }
    }
  }

  /**
   * Wraps entity, and http status code for a successful or error response
   * 
   */
  protected static class FanoutResponse {
    private Object entity;
    private int status;

    protected FanoutResponse(ResponseWrapper rw) throws Exception {
      this.entity = rw.getEntity();
      this.status = rw.getStatus();
    }

    /**
     * Only ResponseBody entities are accepted, converted to JSON; any other entity raises
     * AssertionError.
     */
    protected FanoutResponse(Response resp) throws Exception {
      Object e = resp.getEntity();
      if (e instanceof ResponseBody) {
        this.entity = ((ResponseBody) e).toJson();
        this.status = resp.getStatus();
      } else {
        throw new AssertionError("Unexpected response body : " + e);
      }
    }

    /**
     * Returns the entity only when the status is 200 and the entity is a JSONObject; otherwise
     * null.
     */
    protected JSONObject getJsonEntity() {
      if (getStatus() != Status.OK.getStatusCode())
        return null;
      if (!(getEntity() instanceof JSONObject))
        return null;

      return (JSONObject) getEntity();
    }

    protected void setEntity(JSONObject entity) {
      this.entity = entity;
    }

    protected int getStatus() {
      return status;
    }

    protected boolean hasEntity() {
      return entity != null;
    }

    protected Object getEntity() {
      return entity;
    }
  }

  // -------------------------------------------------------------------------

  private static JSONObject createServerSuccessItem(HttpServletRequest request,
      String serverName, JSONObject response) throws Exception {

    // Success items omit "serverFailed"; handleSuccessfulWorker tests it with optBoolean, so
    // absence reads as false.
    return createServerItem(serverName, copyEntity(request, serverName,
        response), false);
  }

  private static JSONObject createServerErrorItem(String serverName,
      int httpStatus, JSONObject rb) throws Exception {
    return createServerItem(serverName, createServerError(serverName,
        httpStatus, rb), true);
  }

  private static JSONObject createServerItem(String serverName,
      JSONObject response, boolean serverFailed) throws Exception {
    JSONObject item = new JSONObject();
    item.put("response", response);
    item.put("server", serverName);

    if (serverFailed) {
      item.put("serverFailed", serverFailed);
    }

    return item;
  }

  /**
   * The error records the status, the server name, an empty "identity" array and, only when
   * present, the failure body.
   */
  private static JSONObject createServerError(String serverName, int httpStatus,
      JSONObject rb) throws Exception {
    JSONObject error = new JSONObject();
    error.put("httpStatus", httpStatus);
    error.put("name", serverName);
    JSONArray identity = new JSONArray();
    error.put("identity", identity);

    if (rb != null) {
      error.put("responseBody", rb);
    }

    return error;
  }

  private static ResponseBody newResponseBody() {
    return new ResponseBody(false);
  }

  /**
   * Re-wraps the remote entity through RestJsonResponseBody so the item holds the JSON form that
   * RestInvoker.copyEntity produces.
   */
  private static JSONObject copyEntity(HttpServletRequest request,
      String serverName, JSONObject rspb) throws Exception {
    RestJsonResponseBody rb = new RestJsonResponseBody(request, null);
    RestInvoker.copyEntity(rspb, rb, null);
    return rb.toJson();
  }
}
