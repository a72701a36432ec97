/*
 * Validates the merge options of a query over server runtimes and builds the JSON tree that tells
 * servers how to fan a request out to each other. validateQuery uses the query's mergeCollection
 * flag to pick the merged or non-merged rules, then walks the child queries recursively. getFanout
 * puts the name and URL of each server that has a URL into a Fanout. Its root Batch grows a tree
 * of Batch and LeafChild nodes, limited by the batchSize query parameter. The tree is then written
 * as JSON with a wait time for each level. addTiming records a start value and an elapsed value on
 * a JSON object.
 */
package weblogic.management.rest.bean.utils.custom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.utils.ExceptionUtil;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.QueryUtils;
import weblogic.management.rest.utils.WorkManagerUtils;

public class FanoutUtils
{
  private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(FanoutUtils.class);

  /**
   * SERVER, URL, FANOUT, SERVERS and MAX_WAIT are the keys that toJson writes for each node of the
   * fanout tree.
   */
  public static final String SERVER         = "server";
  public static final String URL            = "url";
  public static final String FANOUT         = "fanout";
  public static final String SERVERS        = "servers";
  public static final String MAX_WAIT       = "maxWait";
  public static final String REQUEST_BODY   = "requestBody";
  public static final String QUERY_PARAMS   = "queryParams";
  public static final String RESPONSE       = "response";

  /**
   * Start/Time name pairs that match the two field-name arguments of addTiming.
   */
  public static final String FANOUT_WORKER_START = "workerStart";
  public static final String FANOUT_WORKER_TIME  = "workerTime";
  public static final String FANOUT_WORKERS_START = "workersStart";
  public static final String FANOUT_WORKERS_TIME = "workersTime";
  public static final String FANOUT_JSON_START   = "jsonStart"; 
  public static final String FANOUT_JSON_TIME    = "jsonTime";
  public static final String FANOUT_CONSOL_START = "consolidateStart";
  public static final String FANOUT_CONSOL_TIME  = "consolidateTime";
  public static final String SRT_RPC_START  = "serverRuntimesRpcStart"; 
  public static final String SRT_RPC_TIME   = "serverRuntimesRpcTime";
  public static final String SRT_JSON_START = "serverRuntimesJsonStart"; 
  public static final String SRT_JSON_TIME  = "serverRuntimesJsonTime";
  public static final String STATISTICS     = "statistics";
  public static final String SERVER_FAILED  = "serverFailed";
  public static final String HTTP_STATUS    = "httpStatus";
  public static final String RESPONSE_BODY  = "responseBody";

  private static final String SERVER_RUNTIMES = "serverRuntimes";
  
  /**
   * The rules are applied recursively, so every nested child query is checked in the same mode as
   * the top level. Error messages label the top level serverRuntimes and each child by its key.
   */
  public static void validateQuery(InvocationContext ic, JSONObject query) throws Exception
  {
    if (isMergeAcrossServers(ic, query))
      validateMergedQuery(ic, SERVER_RUNTIMES, query);
    else
      validateNonMergedQuery(ic, SERVER_RUNTIMES, query);
  }
  
  /**
   * Property names of the merge syntax: mergeCollection turns merging on, and mergeOn and the
   * per-field flags min, max, total, values and sameValue refine it.
   */
  public static final String PROP_MERGE_ID = "_mergeId";
  public static final String PROP_MIN = "min";
  public static final String PROP_MAX = "max";
  public static final String PROP_TOTAL = "total";
  public static final String PROP_COUNT = "count";
  public static final String PROP_VALUES = "values"; 
  public static final String PROP_SAME_VALUE = "sameValue"; 
  public static final String PROP_MERGE_COLLECTION = "mergeCollection";
  public static final String PROP_MERGE_ON = "mergeOn";
  
  private static void validateMergedQuery(InvocationContext ic, String parentField, JSONObject query) throws Exception
  {
    if (query.has(PROP_MERGE_ON))
    {
      validateAndGetString(ic, query, PROP_MERGE_ON);
      // Only the presence of the key is checked here, so mergeOn next to mergeCollection is
      // rejected even when mergeCollection is false.
      if (query.has(PROP_MERGE_COLLECTION))
      ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgIncompatibleMergeCollectionRules(parentField));
    }
    if (query.has("links"))
    ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgMergeLinksNotSupported(parentField));
    if (query.has("excludeLinks"))
    ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgMergeExcludeLinksNotSupported(parentField));
    if (query.has("excludeFields"))
    ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgMergeExcludeFieldsNotSupported(parentField));
    
    validateMergedQueryFields(ic, parentField, query);
    
    Map<String, JSONObject> children = QueryUtils.getChildren(ic.request(), query);
    if (children != null)
    {
      for (Map.Entry<String, JSONObject> entry : children.entrySet())
        validateMergedQuery(ic, entry.getKey(), entry.getValue());
    }    
  }
  
  /**
   * Each entry of fields must be an object with a string name other than identity and at least one
   * rule flag. sameValue excludes every other rule. Example: {name: x, min: true, max: true}
   * passes, but {name: x, sameValue: true, total: true} is rejected.
   */
  private static void validateMergedQueryFields(InvocationContext ic, String parentField, JSONObject query) throws Exception
  {
    JSONArray fields = query.optJSONArray("fields");
    // optJSONArray returns null for a fields value that is present but not an array, so that case
    // is reported here and not silently skipped.
    if (query.has("fields") && fields == null) 
    ExceptionUtil.badRequest(weblogic.management.rest.lib.bean.utils.MessageUtils.beanFormatter(ic.request()).msgInvalidQueryPropertyNotAnArray("fields"));

    for (int i=0; fields != null && i<fields.length(); i++)
    {
      JSONObject j = fields.optJSONObject(i);
      if (j == null) 
        ExceptionUtil.badRequest(weblogic.management.rest.lib.bean.utils.MessageUtils.beanFormatter(ic.request()).msgInvalidQueryPropertyContainsNonObjects("fields"));
      if (!j.has("name"))
      ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgMergeMissingFieldName(parentField, fields.toString()));
      String field = validateAndGetString(ic, j, "name");
      if ("identity".equals(field)) 
        ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgMergeIdentityNotSupported(parentField));

      boolean same = validateAndGetOptBoolean(ic, j, PROP_SAME_VALUE);
      boolean values = validateAndGetOptBoolean(ic, j, PROP_VALUES);
      boolean min = validateAndGetOptBoolean(ic, j, PROP_MIN);
      boolean max = validateAndGetOptBoolean(ic, j, PROP_MAX);
      boolean total = validateAndGetOptBoolean(ic, j, PROP_TOTAL);
      if (!same && !values && !min && !max && !total)
      ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgMissingFieldMergeRule(parentField, field));
      if (same && (values || min || max || total))
      ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgIncompatibleMergeFieldRules(parentField, field));
    }    
  }
  
  /**
   * In non-merged mode, mergeCollection and mergeOn are forbidden at every nesting level. A null
   * query or null child passes.
   */
  private static void validateNonMergedQuery(InvocationContext ic, String parentField, JSONObject query) throws Exception
  {
    if (query == null)
      return;
    if (query.has(PROP_MERGE_COLLECTION))
    ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgMergeCollectionNotSupported(parentField));
    if (query.has(PROP_MERGE_ON))
    ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgMergeOnNotSupported(parentField));
    
    Map<String, JSONObject> children = QueryUtils.getChildren(ic.request(), query);
    if (children != null)
    {
      for (Map.Entry<String, JSONObject> entry : children.entrySet())
        validateNonMergedQuery(ic, entry.getKey(), entry.getValue());
    }    
  }
  
  /**
   * Any non-string value is rejected before getString reads it.
   */
  private static String validateAndGetString(InvocationContext ic, JSONObject j, String property) throws Exception
  {
    if (!(j.get(property) instanceof String))
    ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgNonStringValue(property));
    return j.getString(property);
  }
  
  /**
   * A value that is present must be readable by getBoolean, or the request is rejected. The value
   * returned comes from JsonUtil.optBoolean.
   */
  private static boolean validateAndGetOptBoolean(InvocationContext ic, JSONObject j, String property) throws Exception
  {
    if (j.has(property) )
    {
      try { j.getBoolean(property); }
      catch (Exception e)
      {
        ExceptionUtil.badRequest(MessageUtils.customBeanFormatter(ic.request()).msgNonBooleanValue(property));
      }
    }
    return JsonUtil.optBoolean(j, property);
  }
  
  public static boolean isMergeAcrossServers(InvocationContext ic, JSONObject query) throws Exception
  {
    return query != null ? validateAndGetOptBoolean(ic, query, PROP_MERGE_COLLECTION) : false;
  }
  
  /**
   * Covers every server that ServerUrlManager knows when serverNames is null. Servers whose URL is
   * null are left out of the tree.
   */
  public static JSONObject getFanout(InvocationContext ic, Collection<String> serverNames) throws Exception
  {
    // If the batchSize parameter is missing, not a number or below 1, -1 is used, which means
    // unlimited: every server becomes a direct child of the root.
    int batchSize = getIntQueryParam(ic, "batchSize", -1);
    Fanout fanout = new Fanout(batchSize > 0 ? batchSize : -1);
    for (String server : getServerNames(serverNames))
    {
      String url = ServerUrlManager.getServerUrl(server);
      if (url != null)
        fanout.add(server, url);
    }
    // requestMaxWaitMillis overrides the fanned-out wait configured on the RESTful management
    // services MBean. A value that can't be parsed falls back to that configured wait.
    int maxWait = getIntQueryParam(ic, "requestMaxWaitMillis", WorkManagerUtils.getRestfulManagementServicesMBean().getFannedOutRequestMaxWaitMillis());
    return fanout.toJson(maxWait);
  }

  private static Collection<String> getServerNames(Collection<String> serverNames) throws Exception
  {
    return serverNames != null ? serverNames : ServerUrlManager.getServerNames();
  }
  
  /**
   * A missing parameter gives null. Integer.parseInt throws on null, and that failure is caught
   * like any other, so every failure returns dflt.
   */
  private static int getIntQueryParam(InvocationContext ic, String name, int dflt)
  {
    String value = ic.uriInfo().getQueryParameters().getFirst(name);
    try { return Integer.parseInt(value); }
    catch (Throwable t) { return dflt; }
  }
  
  private static class Fanout
  {
    private Batch batch;
    
    private Fanout(int batchSize) 
    { 
      batch = new Batch(batchSize);
    }
    
    private JSONObject toJson(int maxWait) throws Exception
    {
      return batch.toJson(maxWait, 0);
    }
    
    private void add(String server, String url)
    {
      batch.add(new ServerInfo(server, url));
    }
  }
  
  /**
   * full means the node takes no more servers. depth is its level above the leaves (0 for a leaf).
   * toJson renders the node at a given distance from the root.
   */
  private static interface Child 
  {
    boolean full();
    int depth();
    void add(ServerInfo si);
    JSONObject toJson(int maxWait, int depth) throws Exception;
  }
  
  /**
   * Always full and at depth 0, so Batch.add never adds into a leaf. When a batch needs room, it
   * replaces the leaf with a new Batch instead.
   */
  private static class LeafChild implements Child
  {
    private ServerInfo si;
    
    private LeafChild(ServerInfo si) { this.si = si; }

    @Override
    public boolean full() { return true; }

    @Override
    public void add(ServerInfo si) { throw new AssertionError("full"); }

    @Override
    public int depth() { return 0; }
    
    @Override
    public JSONObject toJson(int maxWait, int depth) throws Exception
    {
      JSONObject rtn = si.toJson();
      return rtn;
    }
  }

  /**
   * Example with size 2: A and B become leaves of the root. For C both leaves are full, so the
   * root raises its depth to 2 and replaces leaf A with C's batch [leaf C, leaf A]. D wraps B the
   * same way. E raises the root to depth 3 and wraps C's batch.
   */
  private static class Batch implements Child
  {
    /**
     * Maximum number of children, counting the batch's own leaf; -1 means unlimited.
     */
    private int size;
    private int depth;
    private boolean isRoot;
    private List<Child> children = new ArrayList<Child>();
    private int current = 0;
    /**
     * Null for the root, and set for each batch created by reparenting.
     */
    private ServerInfo si;
    
    private int size() 
    { 
      return size;
    }
   
    private List<Child> children() 
    { 
      return children;
    }
    
    /**
     * Puts the wrapped child one level down. The new server's leaf goes first, which is why full
     * and add start scanning at index 1 when si is set.
     */
    private Batch(ServerInfo si, int size, Child reparent)
    {
      this(size, reparent.depth()+1, false);
      this.si = si;
      children().add(new LeafChild(si));
      children().add(reparent);
    }
    
    private Batch(int size)
    {
      this(size, 0, true); 
    }

    private Batch(int size, int depth, boolean isRoot) 
    { 
      this.size = size; 
      this.depth = depth;
      this.isRoot = isRoot;
    }

    private void setServerInfo(ServerInfo si)
    {
      if (this.si != null)
        throw new AssertionError("server info already set");
      this.si = si;
    }

    
    @Override
    public int depth() { return depth; }
    
    /**
     * Full once the batch holds size children and every child other than its own leaf is full and
     * at least depth-1 deep. A batch that still has a shallow child therefore accepts more
     * servers.
     */
    @Override
    public boolean full()
    {
      if (isRoot)
        return false;
      if (size() == -1)
        return false;
      if (children().size() < size())
        return false;
      int min = si == null ? 0 : 1;
      for (int i=min; i<children().size(); i++)
      {
        Child child = children.get(i);
        if ( (!child.full()) || (child.depth() < (this.depth() - 1)) ) 
          return false;
      }
      return true;
    }
    
    @Override
    public void add(ServerInfo si)
    {
      if (full()) 
        throw new AssertionError("full");
      // If there is room, or the size is unlimited, the server becomes a new leaf. Otherwise it
      // goes into the first child that is not full. Failing that, the shallowest child below
      // depth-1 is wrapped in a new batch for this server.
      if ( (size() != -1) && (children().size() >= size()) )
      {
        for (Child child : children())
        {
          if (!child.full())
          {
            child.add(si);
            return;
          }
        }
        // Levels are scanned from the bottom up, so the shallowest child is deepened first. i
        // stays below depth-1, so the wrapping batch, at depth i+1, stays below this batch's
        // depth.
        for (int i=0; i<depth()-1; i++)
        {
          int min = this.si == null ? 0 : 1;
          for (int j=min; j<children.size(); j++)
          {
          Child child = children.get(j);
            if (child.depth() == i)
            {
              Child newChild = new Batch(si, size(), child);
              children.set(j, newChild);
              return;
            }
          }
        }
        // Only the root can grow: raising its depth lets the retry wrap deeper children. A
        // non-root batch that reaches this point contradicts its own full() result.
        if (isRoot)
        {
          depth++;
          add(si);
        }
        else
         throw new AssertionError("unexpectedly full");
      }
      else 
      {
        children().add(new LeafChild(si));
      }
    }
    
    /**
     * Here depth is the distance from the root, not the field. Each node's wait is
     * maxWait/(depth+1), with a minimum of 1, and children get the undivided value. Example: 3000
     * gives 3000 at the root, 1500 one level down and 1000 two levels down. A value of 0 or less
     * is passed on unchanged.
     */
    @Override
    public JSONObject toJson(int maxWait, int depth) throws Exception
    {
      // A server batch carries its own server and url, and it also lists itself as the first leaf
      // under servers. The root has only the fanout property.
      JSONObject rtn = si != null ? si.toJson() : new JSONObject();
      JSONObject fanout = new JSONObject();
      rtn.put(FANOUT, fanout);
      int mw = maxWait;
      if ( mw > 0 )
      {
        mw /= (depth + 1);
        if (mw < 1)
          mw = 1;
      }
      fanout.put(MAX_WAIT, mw);
      JSONArray servers = new JSONArray();
      fanout.put(SERVERS, servers);
      for (Child child : children())
        servers.put(child.toJson(maxWait, depth+1));
      return rtn;
    }
  }
  
  private static class ServerInfo
  {
    private String server;
    private String url;
    
    private ServerInfo(String server, String url)
    {
      this.server = server;
      this.url = url;
    }
    
    private String server() { return server; }
    private String url() { return url; }
    
    private JSONObject toJson() throws Exception
    {
      JSONObject rtn = new JSONObject();
      rtn.put(SERVER, server);
      rtn.put(URL, url);
      return rtn;
    }
  }

  /**
   * Stores t1 formatted as a date under startTimeField, and t2 - t1 under timeField.
   */
  public static void addTiming(JSONObject obj, String startTimeField, String timeField, long t1, long t2) throws Exception
  {
    obj.put(startTimeField, DebugLogger.formatDate(t1));
    obj.put(timeField, t2 - t1);
  }
  
}
