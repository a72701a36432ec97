/*
 * Serves harvested WLDF elasticity metrics as JSON over REST. Each GET endpoint chooses a set of
 * metric categories and passes it to getMetrics. getMetrics deploys the monitoring module to any
 * server that lacks it, adds one empty JSON object per server runtime to the response array, and
 * hands each object to a WldfDataAccessPopulator run through WorkManagerUtils.doWork. Each worker
 * reads harvested records from beginTime onward, merges records that share a timestamp into a
 * Snapshot, and writes the snapshots into its own server object. The same include set controls
 * both which records are collected and which sections Snapshot.toJSON emits.
 */
package weblogic.management.rest.elasticity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.utils.ExceptionUtil;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.diagnostics.accessor.DataRecord;
import weblogic.diagnostics.archive.ArchiveConstants;
import weblogic.management.jmx.MBeanServerInvocationHandler;
import weblogic.management.rest.utils.ElasticityUtils;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.WLDFAccessRuntimeMBean;
import weblogic.management.runtime.WLDFControlRuntimeMBean;
import weblogic.management.runtime.WLDFDataAccessRuntimeMBean;
import weblogic.management.runtime.WLDFSystemResourceControlRuntimeMBean;
import weblogic.management.runtime.WebAppComponentRuntimeMBean;

/**
 * Provides access to WLDF data harvested by Elasticity Monitoring Module.
 */
@Path("/elasticity-monitoring/metrics")
public class MetricsResource extends BaseResource {
    private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(MetricsResource.class);
    /**
     * Caps how many harvested records one worker reads per server; the read loop stops after 5000
     * records even if the archive holds more.
     */
    private static final int MAX_LOG_ENTRIES = 5000;
    /**
     * Category keys used in include sets; getAllMetrics keeps those not named in the configured
     * exclude set, and run and toJSON test membership by these exact strings.
     */
    private static final String[] types = { "health", "jvmMemory", "jvmThreads", "httpSessions", "dataSources", "cpu" };
    /**
     * Internal tags for the harvested attribute names, looked up through attrMap; the ten DS_
     * values share one branch of the switch in run.
     */
    private static enum Attribute { HEAPFREECURRENT, HEAPSIZECURRENT, EXECUTETHREADTOTALCOUNT,
        EXECUTETHREADIDLECOUNT, OPENSESSIONSCURRENTCOUNT, SESSIONSOPENEDTOTALCOUNT, HEALTHSTATE, HEALTHREASON,
        PROCESSCPULOAD, DS_CONNECTIONSTOTALCOUNT, DS_ACTIVECONNECTIONSCURRENTCOUNT, DS_CONNECTIONDELAYTIME,
        DS_CURRCAPACITY, DS_FAILURESTORECONNECTCOUNT, DS_LEAKEDCONNECTIONCOUNT, DS_STATE, DS_NUMAVAILABLE,
        DS_NUMUNAVAILABLE, DS_WAITINGFORCONNECTIONCURRENTCOUNT }
    /**
     * Maps the ATTRNAME column of a harvested record to its Attribute; records whose name is not a
     * key here are skipped. Health state uses the key "OverallHealthState.State", while the bare
     * "State" key means data source state.
     */
    private static final HashMap<String, Attribute> attrMap = new HashMap<>();
    /**
     * Context roots whose HTTP session counts are never reported; "/" is among them, so sessions
     * of an application bound at the root are dropped too.
     */
    private static final Set<String> excludedContextRoots = new HashSet<>();

    /**
     * Column positions within a harvested-data record, resolved once in the static block from
     * ArchiveConstants and then used to read every DataRecord.
     */
    private static final int COLUMN_INDEX_TIMESTAMP;
    private static final int COLUMN_INDEX_NAME;
    private static final int COLUMN_INDEX_ATTRNAME;
    private static final int COLUMN_INDEX_ATTRVALUE;

    static {
        // populate static map for retrieving the correct attribute type
        attrMap.put("HeapFreeCurrent", Attribute.HEAPFREECURRENT);
        attrMap.put("HeapSizeCurrent", Attribute.HEAPSIZECURRENT);
        attrMap.put("ExecuteThreadTotalCount", Attribute.EXECUTETHREADTOTALCOUNT);
        attrMap.put("ExecuteThreadIdleCount", Attribute.EXECUTETHREADIDLECOUNT);
        attrMap.put("OpenSessionsCurrentCount", Attribute.OPENSESSIONSCURRENTCOUNT);
        attrMap.put("SessionsOpenedTotalCount", Attribute.SESSIONSOPENEDTOTALCOUNT);
        attrMap.put("OverallHealthState.State", Attribute.HEALTHSTATE);
        attrMap.put("OverallHealthState.ReasonCodeSummary", Attribute.HEALTHREASON);
        attrMap.put("ProcessCpuLoad", Attribute.PROCESSCPULOAD);
        attrMap.put("ConnectionsTotalCount", Attribute.DS_CONNECTIONSTOTALCOUNT);
        attrMap.put("ActiveConnectionsCurrentCount", Attribute.DS_ACTIVECONNECTIONSCURRENTCOUNT);
        attrMap.put("ConnectionDelayTime", Attribute.DS_CONNECTIONDELAYTIME);
        attrMap.put("CurrCapacity", Attribute.DS_CURRCAPACITY);
        attrMap.put("FailuresToReconnectCount", Attribute.DS_FAILURESTORECONNECTCOUNT);
        attrMap.put("LeakedConnectionCount", Attribute.DS_LEAKEDCONNECTIONCOUNT);
        // This bare name is mapped to DS_STATE, so only data source records supply it; it does not
        // collide with the health-state key above.
        attrMap.put("State", Attribute.DS_STATE);
        attrMap.put("NumAvailable", Attribute.DS_NUMAVAILABLE);
        attrMap.put("NumUnavailable", Attribute.DS_NUMUNAVAILABLE);
        attrMap.put("WaitingForConnectionCurrentCount", Attribute.DS_WAITINGFORCONNECTIONCURRENTCOUNT);

        // initialize context roots exclusion list
        excludedContextRoots.add("/bea_wls_internal");
        excludedContextRoots.add("/bea_wls_management_internal2");
        excludedContextRoots.add("/bea_wls_diagnostics");
        excludedContextRoots.add("/bea_wls_cluster_internal");
        excludedContextRoots.add("/bea_wls_deployment_internal");
        excludedContextRoots.add("/management");
        excludedContextRoots.add("/_async");
        excludedContextRoots.add("/console");
        excludedContextRoots.add("/consolehelp");
        excludedContextRoots.add("/bea-guardian-agent");
        excludedContextRoots.add("/wls-wsat");
        excludedContextRoots.add("/wls-cat");
        excludedContextRoots.add("/ws_utc");
        excludedContextRoots.add("/");
        excludedContextRoots.add("/em");
        excludedContextRoots.add("/dms");
        excludedContextRoots.add("/inspection.wsil");
        excludedContextRoots.add("/wsm-pm");
        excludedContextRoots.add("/wsm-pmrest");
        excludedContextRoots.add("/Diagnostic");

        // find the index of relevant columns
        COLUMN_INDEX_TIMESTAMP = ArchiveConstants.getColumnIndex(ArchiveConstants.TYPE_HARVESTED_DATA, "TIMESTAMP");
        COLUMN_INDEX_NAME = ArchiveConstants.getColumnIndex(ArchiveConstants.TYPE_HARVESTED_DATA, "NAME");
        COLUMN_INDEX_ATTRNAME = ArchiveConstants.getColumnIndex(ArchiveConstants.TYPE_HARVESTED_DATA, "ATTRNAME");
        COLUMN_INDEX_ATTRVALUE = ArchiveConstants.getColumnIndex(ArchiveConstants.TYPE_HARVESTED_DATA, "ATTRVALUE");
    }

    /*
     * beginTime is an optional query parameter. If not provided beginTime value is calculated
     * using current time.
     *
     **/
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getAllMetrics(
            @Context HttpServletRequest request,
            @Context ServletContext context,
            @DefaultValue ("-1") @QueryParam("beginTime") long beginTime,
            @DefaultValue ("-1") @QueryParam("indentFactor") int indentFactor)  {

        logDeprecationWarning();
        if (DEBUG.isDebugEnabled())
            DEBUG.debug("GET /elasticity-monitoring/metrics is called" +
                    (beginTime != -1L ? " with beginTime " + beginTime : ""));

        // Builds the category set from types minus the configured exclude set; names in exclude
        // that are not in types have no effect. For example, excluding "cpu" leaves five
        // categories.
        Set<String> exclude = ElasticityUtils.instance().getConfiguration().getExclude();
        Set<String> include = new HashSet<>();
        for (String type : types)
            if (!exclude.contains(type))
                include.add(type);

        // All endpoints share getMetrics; they differ only in the include set they pass.
        return getMetrics(request, context, beginTime, indentFactor, include);
    }

    /*
    * beginTime is an optional query parameter. If not provided beginTime value is calculated
    * using current time.
    *
    **/
    @Path("health")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getServerHealthMetrics(
            @Context HttpServletRequest request,
            @Context ServletContext context,
            @DefaultValue ("-1") @QueryParam("beginTime") long beginTime,
            @DefaultValue ("-1") @QueryParam("indentFactor") int indentFactor)  {

        logDeprecationWarning();
        if (DEBUG.isDebugEnabled())
            DEBUG.debug("GET /elasticity-monitoring/metrics/health is called" +
                    (beginTime != -1L ? " with beginTime " + beginTime : ""));

        // Single-category endpoints pass a one-element set and do not consult the configured
        // exclude list, so a category excluded for the root endpoint is still served here.
        Set<String> include = new HashSet<>();
        include.add("health");

        return getMetrics(request, context, beginTime, indentFactor, include);
    }

    /**
     * beginTime is an optional query parameter. If not provided beginTime value is calculated
     * using current time.
     *
     * @return a response containing the metrics of the servers in json format
     */
    @Path("jvm-memory")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getJvmMemoryMetrics(
            @Context HttpServletRequest request,
            @Context ServletContext context,
            @DefaultValue ("-1") @QueryParam("beginTime") long beginTime,
            @DefaultValue ("-1") @QueryParam("indentFactor") int indentFactor)  {

        logDeprecationWarning();
        if (DEBUG.isDebugEnabled())
            DEBUG.debug("GET /elasticity-monitoring/metrics/jvm is called" +
                    (beginTime != -1L ? " with beginTime " + beginTime : ""));

        // Only "jvmMemory" makes the worker add jvmMemoryMax and makes toJSON emit the jvmMemory
        // section.
        Set<String> include = new HashSet<>();
        include.add("jvmMemory");

        return getMetrics(request, context, beginTime, indentFactor, include);
    }

    /**
     * beginTime is an optional query parameter. If not provided beginTime value is calculated
     * using current time.
     *
     * @return a response containing the metrics of the servers in json format
     */
    @Path("jvm-threads")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getJvmThreadsMetrics(
            @Context HttpServletRequest request,
            @Context ServletContext context,
            @DefaultValue ("-1") @QueryParam("beginTime") long beginTime,
            @DefaultValue ("-1") @QueryParam("indentFactor") int indentFactor)  {

        logDeprecationWarning();
        if (DEBUG.isDebugEnabled())
            DEBUG.debug("GET /elasticity-monitoring/metrics/thread is called" +
                    (beginTime != -1L ? " with beginTime " + beginTime : ""));

        Set<String> include = new HashSet<>();
        include.add("jvmThreads");

        return getMetrics(request, context, beginTime, indentFactor, include);
    }

    /**
     * beginTime is an optional query parameter. If not provided beginTime value is calculated
     * using current time.
     *
     * @return a response containing the metrics of the servers in json format
     */
    @Path("http-sessions")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getHttpSessionsMemoryMetrics(
            @Context HttpServletRequest request,
            @Context ServletContext context,
            @DefaultValue ("-1") @QueryParam("beginTime") long beginTime,
            @DefaultValue ("-1") @QueryParam("indentFactor") int indentFactor)  {

        logDeprecationWarning();
        if (DEBUG.isDebugEnabled())
            DEBUG.debug("GET /elasticity-monitoring/metrics/httpsessions is called" +
                    (beginTime != -1L ? " with beginTime " + beginTime : ""));

        Set<String> include = new HashSet<>();
        // With "httpSessions" included, the worker resolves context roots through MBean proxies,
        // which the other categories skip.
        include.add("httpSessions");

        return getMetrics(request, context, beginTime, indentFactor, include);

    }

    /**
     * beginTime is an optional query parameter. If not provided beginTime value is calculated
     * using current time.
     *
     * @return a response containing the metrics of the servers in json format
     */
    @Path("datasources")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public Response getDataSourcesMetrics(
            @Context HttpServletRequest request,
            @Context ServletContext context,
            @DefaultValue("-1") @QueryParam("beginTime") long beginTime,
            @DefaultValue("-1") @QueryParam("indentFactor") int indentFactor) {

        logDeprecationWarning();
        if (DEBUG.isDebugEnabled()) {
            DEBUG.debug("GET /elasticity-monitoring/metrics/datasources is called" +
                       (beginTime != -1L ? " with beginTime " + beginTime : ""));
        }

        Set<String> include = new HashSet<>();
        // With "dataSources" included, the worker parses each record's NAME column as an
        // ObjectName to find the data source name.
        include.add("dataSources");

        return getMetrics(request, context, beginTime, indentFactor, include);
    }

    /**
     * beginTime is an optional query parameter. If not provided beginTime value is calculated
     * using current time.
     *
     * @return a response containing the metrics of the servers in json format
     */
    @Path("cpu")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public Response getCpuMetrics(
            @Context HttpServletRequest request,
            @Context ServletContext context,
            @DefaultValue ("-1") @QueryParam("beginTime") long beginTime,
            @DefaultValue ("-1") @QueryParam("indentFactor") int indentFactor)  {

        logDeprecationWarning();
        if (DEBUG.isDebugEnabled())
            DEBUG.debug("GET /elasticity-monitoring/metrics/cpu is called" +
                    (beginTime != -1L ? " with beginTime " + beginTime : ""));

        Set<String> include = new HashSet<>();
        include.add("cpu");

        return getMetrics(request, context, beginTime, indentFactor, include);
    }

    /**
     * Builds the response body {"elasticityMetrics": [...]} with one element per server runtime.
     * The module deployment and worker setup run inside one try block; any exception there returns
     * a 500 carrying the exception message instead of partial data.
     */
    private Response getMetrics(
            HttpServletRequest request,
            ServletContext context,
            long beginTime,
            int indentFactor,
            Set<String> include)  {

        JSONObject elasticityMetrics = new JSONObject();
        JSONArray servers = new JSONArray();
        // The array is attached before it is filled; later additions to servers and to each server
        // object show up in the final string, because serialization happens only after doWork.
        JsonUtil.put(elasticityMetrics, "elasticityMetrics", servers);

        try {
            Collection<WldfDataAccessPopulator> workers = new ArrayList<WldfDataAccessPopulator>();
            ServerRuntimeMBean[] serverRuntimes = MBeanUtils.getServerRuntimes(request);
            for (ServerRuntimeMBean serverRuntime : serverRuntimes) {
                // Each server object is added to the array before its worker runs, so array order
                // follows the order of serverRuntimes, not the order in which workers finish.
                JSONObject server = new JSONObject();
                JsonUtil.put(servers, server);

                // make sure wldf module is deployed to a server before getting data from it
                WLDFControlRuntimeMBean controlRuntime = serverRuntime.getWLDFRuntime().getWLDFControlRuntime();
                WLDFSystemResourceControlRuntimeMBean control =
                        controlRuntime.lookupSystemResourceControl("ElasticityMonitoringWLDFModule");
                if (control == null) {
                    String wldfModule = ElasticityUtils.instance().getWldfModule(context);
                    // If no descriptor is available, nothing is deployed, but a worker is still
                    // created for that server.
                    if (wldfModule != null) {
                        if (DEBUG.isDebugEnabled())
                            DEBUG.debug("Deploy WLDF module descriptor to server " + serverRuntime.getName());

                        ElasticityUtils.instance().deployWldfModule(serverRuntime, wldfModule);
                    }
                }

                // Each worker gets the same include set and the raw beginTime; any negative value
                // is resolved inside the worker.
                workers.add(new WldfDataAccessPopulator(request, server, serverRuntime, beginTime, include));
            }

            WorkManagerUtils.doWork(workers, null);
        } catch (final Exception e) {
            ExceptionUtil.log(request, e);
            return getErrorResponse(Status.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        String entity;
        try {
            // Only a positive indentFactor pretty-prints; the default -1 and an explicit 0 both
            // give compact JSON.
            entity = indentFactor > 0 ? elasticityMetrics.toString(indentFactor) : elasticityMetrics.toString();
        } catch (final JSONException e) {
            // A serialization failure also becomes a 500 with the exception message.
            return getErrorResponse(Status.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        return Response.ok().entity(entity).build();
    }

    /**
     * Fills one server's JSON object: name, optional live heap maximum, and a snapshots array
     * built from the harvested archive. Inner, non-static class so it can read the outer static
     * maps and column indexes.
     */
    private class WldfDataAccessPopulator implements Runnable {
        /**
         * Query expression passed to retrieveDataRecords, restricting records to those harvested
         * by the elasticity module.
         */
        private static final String QUERY = "WLDFMODULE='ElasticityMonitoringWLDFModule'";
        private HttpServletRequest request;
        private JSONObject server;
        private ServerRuntimeMBean serverRuntime;
        /**
         * Overwritten in run when negative, so each worker computes its own default window start.
         */
        private long beginTime;
        private Set<String> include;

        private WldfDataAccessPopulator(
                HttpServletRequest request,
                JSONObject server,
                ServerRuntimeMBean serverRuntime,
                long beginTime,
                Set<String> include) {

            this.request = request;
            this.server = server;
            this.serverRuntime = serverRuntime;
            this.beginTime = beginTime;
            this.include = include;
        }

        @Override
        public void run() {

            try {
                // Caches NAME column to context root for this run, so the MBean proxy lookup runs
                // once per web app component rather than once per record.
                HashMap<String, String> contextRootMap = new HashMap<>();
                String serverName = serverRuntime.getName();
                JsonUtil.put(server, "server", serverName);

                // The maximum heap comes from the live JVM runtime, not from the archive, and is
                // written once per server rather than per snapshot.
                if (include.contains("jvmMemory")) {
                    long heapSizeMax = serverRuntime.getJVMRuntime().getHeapSizeMax() ;
                    JsonUtil.put(server, "jvmMemoryMax", heapSizeMax);
                }

                WLDFAccessRuntimeMBean accessRuntime = serverRuntime.getWLDFRuntime().getWLDFAccessRuntime();
                // Harvested metrics are read from the archive registered under this name in the
                // server's WLDF access runtime.
                WLDFDataAccessRuntimeMBean dataAccess = accessRuntime.lookupWLDFDataAccessRuntime("HarvestedDataArchive");

                // Any negative beginTime, including the default -1, means "the last maxTimeWindow
                // milliseconds". For example, now = 1,000,000 and a window of 300,000 gives
                // beginTime = 700,000.
                if (beginTime < 0)
                    beginTime = System.currentTimeMillis() - ElasticityUtils.instance().getConfiguration().getMaxTimeWindow();

                // if serverRuntime is of admin server get the MBeanServerConnection of runtime MBean Server,
                // otherwise get the MBeanServerConnection of domain runtime Server
                MBeanServerConnection msConn;
                // The connection is used only in the httpSessions branch to proxy
                // WebAppComponentRuntime MBeans.
                if (serverRuntime.isAdminServer())
                    msConn = MBeanUtils.getRuntimeMSConn();
                else
                    msConn = MBeanUtils.getDomainRuntimeMSConn();

                int count = 0;
                // Insertion-ordered, so snapshots are emitted in the order their timestamps first
                // appear in the record stream.
                LinkedHashMap<Long, Snapshot> snapshotsMap = new LinkedHashMap<Long, Snapshot>();

                if (DEBUG.isDebugEnabled()) {
                    DEBUG.debug("Retrieve elasticity monitoring data from " + serverName +
                        " , starting from timestamp " + beginTime);
                }

                Iterator iterator = dataAccess.retrieveDataRecords(beginTime, QUERY);

                // count is incremented even on the failing check, so it exceeds MAX_LOG_ENTRIES
                // only after 5000 records have been read.
                while ((count++ < MAX_LOG_ENTRIES) && iterator.hasNext()) {
                    DataRecord dataRecord = (DataRecord) iterator.next();

                    // Records with equal timestamps are merged into one Snapshot. The snapshot is
                    // created before the attribute check, so a timestamp whose records are all
                    // unrecognized still yields a snapshot holding default zeros and nulls.
                    Long timestamp = (Long)dataRecord.get(COLUMN_INDEX_TIMESTAMP);
                    Snapshot snapshot = snapshotsMap.get(timestamp);
                    if (snapshot == null) {
                        snapshot = new Snapshot(timestamp);
                        snapshotsMap.put(timestamp, snapshot);
                    }

                    // ATTRVALUE is an Object; the casts below unbox it, and a value of another
                    // wrapper type throws ClassCastException, which the outer catch turns into a
                    // 500.
                    Object value = dataRecord.get(COLUMN_INDEX_ATTRVALUE);
                    String attrName = (String)dataRecord.get(COLUMN_INDEX_ATTRNAME);
                    Attribute attribute = attrMap.get(attrName);
                    if (attribute == null) {
                        continue;
                    }

                    String name = null;
                    // Scalar attributes are stored regardless of include; filtering for them
                    // happens in toJSON. A later record with the same timestamp and attribute
                    // overwrites the earlier value.
                    switch (attribute) {
                        case HEALTHSTATE:
                            snapshot.setHealthState((int)value);
                            break;

                        case HEALTHREASON:
                            snapshot.setHealthReason((String)value);
                            break;

                        case HEAPSIZECURRENT:
                            snapshot.setJvmMemoryCommitted((long)value);
                            break;

                        case HEAPFREECURRENT:
                            snapshot.setJvmMemoryFree((long)value);
                            break;

                        case EXECUTETHREADTOTALCOUNT:
                            snapshot.setJvmThreadsTotalCount((int)value);
                            break;

                        case EXECUTETHREADIDLECOUNT:
                            snapshot.setJvmThreadsIdleCount((int)value);
                            break;

                        case PROCESSCPULOAD:
                            snapshot.setCpuLoad((double)value);
                            break;

                        case DS_STATE:
                        case DS_CONNECTIONSTOTALCOUNT:
                        case DS_ACTIVECONNECTIONSCURRENTCOUNT:
                        case DS_CONNECTIONDELAYTIME:
                        case DS_CURRCAPACITY:
                        case DS_FAILURESTORECONNECTCOUNT:
                        case DS_LEAKEDCONNECTIONCOUNT:
                        case DS_NUMAVAILABLE:
                        case DS_NUMUNAVAILABLE:
                        case DS_WAITINGFORCONNECTIONCURRENTCOUNT:
                            String dataSourceName = null;
                            // Data source records are parsed only when the category is requested;
                            // otherwise they are dropped here.
                            if (!include.contains("dataSources"))
                                break;

                            name = (String)dataRecord.get(COLUMN_INDEX_NAME);
                            ObjectName objName;
                            try {
                                // The NAME column holds an ObjectName string; its Name key
                                // property identifies the data source. A malformed name skips only
                                // this record.
                                objName = new ObjectName(name);
                                dataSourceName = objName.getKeyProperty("Name");
                            } catch (Exception e) {
                                break;
                            }

                            // State is kept as a string; every other data source attribute is
                            // stored as an int under a camel-cased copy of its harvested name.
                            if (attribute == Attribute.DS_STATE)
                                snapshot.setDataSourceState(dataSourceName, (String)value);
                            else
                                snapshot.setDataSourceMetrics(dataSourceName, attrName, (int)value);

                            break;

                        case OPENSESSIONSCURRENTCOUNT:
                        case SESSIONSOPENEDTOTALCOUNT:
                            // Session records need an MBean lookup, so they are skipped entirely
                            // when the category is not requested.
                            if (!include.contains("httpSessions"))
                                break;

                            name = (String)dataRecord.get(COLUMN_INDEX_NAME);
                            String contextRoot = contextRootMap.get(name);
                            if (contextRoot == null) {
                                try {
                                    // On a non-admin server, the name is qualified with a Location
                                    // key so it resolves in the domain runtime MBean server. A
                                    // malformed name skips the record without caching anything.
                                    if (serverRuntime.isAdminServer())
                                        objName = new ObjectName(name);
                                    else
                                        objName = new ObjectName(name + ",Location=" + serverName);
                                } catch (Exception e) {
                                    break;
                                }

                                try {
                                    // Try to use WebAppComponentRuntime Mbean for getting contextRoot of the web app
                                    WebAppComponentRuntimeMBean webAppComp =
                                            (WebAppComponentRuntimeMBean) MBeanServerInvocationHandler.
                                                    newProxyInstance(msConn, objName);
                                    // If the proxy call fails, the catch block falls back to
                                    // parsing the ObjectName's Name property.
                                    if (webAppComp != null)
                                        contextRoot = webAppComp.getContextRoot();

                                } catch (Exception e) {
                                    // Try to get the contextRoot from the object name "Name" property
                                    // The "Name" property is in the format of <current server name>_<contextRoot>
                                    String nameProp = objName.getKeyProperty("Name");
                                    // Without a Name property, the record is skipped and nothing
                                    // is cached, so later records with the same NAME retry the
                                    // lookup.
                                    if (nameProp == null)
                                        break;

                                    // Strips the "<server>_" prefix. For example, serverName "ms1"
                                    // and Name "ms1_/shop" give "/shop"; a Name without that
                                    // prefix is used unchanged.
                                    if (nameProp.startsWith(serverName + "_"))
                                        contextRoot = nameProp.substring(serverName.length() + 1);
                                    else
                                        contextRoot = nameProp;
                                }
                                // Whatever root was resolved, including one taken from the
                                // fallback, is reused for later records with the same NAME.
                                contextRootMap.put(name, contextRoot);
                            }

                            if (!excludedContextRoots.contains(contextRoot)) {
                                // This repeats the attribute lookup; active counts and created
                                // counts go to separate fields of the same per-context-root JSON
                                // object.
                                if (attrMap.get(attrName) == Attribute.OPENSESSIONSCURRENTCOUNT)
                                    snapshot.setHttpSessionsActiveCount(contextRoot, (int)value);
                                else
                                    snapshot.setHttpSessionsCreatedCount(contextRoot, (int)value);
                            }

                            break;
                    }
                }

                // Reaching the cap is reported only in debug output; the response gives no sign
                // that data was truncated.
                if (count > MAX_LOG_ENTRIES)
                    if (DEBUG.isDebugEnabled())
                        DEBUG.debug("Max log entries " + MAX_LOG_ENTRIES +  " reached for retrieving elasticity monitoring data from " + serverName);

                JSONArray snapshots = new JSONArray();
                // The array is attached first and filled afterward; each snapshot is serialized
                // with the same include filter used during collection.
                JsonUtil.put(server, "snapshots", snapshots);
                for (Snapshot snapshot : snapshotsMap.values()) {
                    JsonUtil.put(snapshots, snapshot.toJSON(include));
                }
            } catch (Exception e) {
                ExceptionUtil.log(request, e);
                // Logged against the request, then rethrown as a 500 WebApplicationException; what
                // doWork does with it is decided there.
                throw new WebApplicationException(e,Status.INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * Holds all metrics harvested at one timestamp. Scalar fields keep default zeros or null when
     * no matching record arrives, and toJSON reports them as those defaults.
     */
    private static class Snapshot {
        private long timestamp;
        private int healthState;
        private String healthReason;
        private long jvmMemoryCommitted;
        private long jvmMemoryFree;
        private int jvmThreadsTotalCount;
        private int jvmThreadsIdleCount;
        /**
         * Keyed by context root; each value is the JSON object later emitted in the httpSessions
         * array.
         */
        private HashMap<String, JSONObject> httpSessionsMap;
        /**
         * Keyed by the data source's Name property; each value is emitted as-is in the dataSources
         * array.
         */
        private HashMap<String, JSONObject> dataSourcesMap;
        private double cpuLoad;

        public Snapshot(long timestamp) {
            this.timestamp = timestamp;
            httpSessionsMap = new HashMap<String, JSONObject>();
            dataSourcesMap = new HashMap<>();
        }

        public void setHealthState(int value) {
            this.healthState = value;
        }

        public void setHealthReason(String value) {
            this.healthReason = value;
        }

        public void setJvmMemoryCommitted(long value) {
            this.jvmMemoryCommitted = value;
        }

        public void setJvmMemoryFree(long value) {
            this.jvmMemoryFree = value;
        }

        public void setJvmThreadsTotalCount(int value) {
            this.jvmThreadsTotalCount = value;
        }

        public void setJvmThreadsIdleCount(int value) {
            this.jvmThreadsIdleCount = value;
        }

        public void setHttpSessionsCreatedCount(String contextRoot, int value) {
            JSONObject httpSession = getHttpSession(contextRoot);
            // Adds to any prior value, since optInt yields 0 when the key is absent. Two
            // components mapped to the same context root at one timestamp, with 3 and 4 created
            // sessions, report 7.
            int createdCount = httpSession.optInt("createdCount") + value;
            JsonUtil.put(httpSession, "createdCount", createdCount);

        }

        public void setHttpSessionsActiveCount(String contextRoot, int value) {
            JSONObject httpSession = getHttpSession(contextRoot);
            // Accumulates the same way as the created count, summing active sessions across
            // components that share a context root.
            int activeCount = httpSession.optInt("activeCount") + value;
            JsonUtil.put(httpSession, "activeCount", activeCount);
        }

        public void setCpuLoad(double value) {
            this.cpuLoad = value;
        }

        public void setDataSourceState(String dataSourceName, String state) {
            JSONObject dataSource = getDataSource(dataSourceName);
            // Overwrites rather than accumulates, so the last state record for a timestamp wins.
            JsonUtil.put(dataSource, "state", state);
        }

        public void setDataSourceMetrics(String dataSourceName, String propName, int value) {
            JSONObject dataSource = getDataSource(dataSourceName);

            // build json property name from ds metric name
            String jsonPropName = propName.substring(0,1).toLowerCase() + propName.substring(1);
            JsonUtil.put(dataSource, jsonPropName, value);
        }

        /**
         * Always emits the timestamp; each other section appears only if its category is in
         * include, even when no record for it was seen.
         */
        public JSONObject toJSON(Set<String> include) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "timestamp", timestamp);

            if (include.contains("health")) {
                JSONObject health = new JSONObject();
                JsonUtil.put(health, "state", healthState);
                JsonUtil.put(health, "reason", healthReason);
                JsonUtil.put(json, "health", health);
            }

            if (include.contains("jvmMemory")) {
                JSONObject jvmMemory = new JSONObject();
                JsonUtil.put(jvmMemory, "committed", jvmMemoryCommitted);
                // used is derived as committed minus free. For example, committed 512 and free 200
                // give used 312; if only one of the two was recorded, the other counts as 0.
                JsonUtil.put(jvmMemory, "used", (jvmMemoryCommitted - jvmMemoryFree));
                JsonUtil.put(json, "jvmMemory", jvmMemory);
            }

            if (include.contains("jvmThreads")) {
                JSONObject jvmThreads = new JSONObject();
                // aliveCount is total minus idle. For example, 20 total and 15 idle give 5 alive.
                JsonUtil.put(jvmThreads, "aliveCount", (jvmThreadsTotalCount - jvmThreadsIdleCount));
                JsonUtil.put(jvmThreads, "idleCount", jvmThreadsIdleCount);
                JsonUtil.put(json, "jvmThreads", jvmThreads);
            }

            if (include.contains("httpSessions")) {
                JSONArray httpSessions = new JSONArray();

                // HashMap iteration order is unspecified, so the order of context roots in the
                // array is not stable between snapshots.
                for (JSONObject httpSession : httpSessionsMap.values()) {
                    httpSessions.put(httpSession);
                }
                JsonUtil.put(json, "httpSessions", httpSessions);
            }

            if (include.contains("dataSources")) {
                JSONArray dataSources = new JSONArray();

                // As with sessions, data source entries appear in HashMap order, not in the order
                // records were read.
                for (JSONObject dataSource : dataSourcesMap.values()) {
                    dataSources.put(dataSource);
                }
                JsonUtil.put(json, "dataSources", dataSources);
            }

            if (include.contains("cpu")) {
                JSONObject cpu = new JSONObject();
                JsonUtil.put(cpu, "load", cpuLoad);
                JsonUtil.put(json, "cpu", cpu);
            }
            return json;
        }

        /**
         * Creates the per-context-root object on first use and seeds it with the contextRoot
         * field, so both count setters share one object.
         */
        private JSONObject getHttpSession(String contextRoot) {
            JSONObject httpSession = httpSessionsMap.get(contextRoot);
            if (httpSession == null) {
                httpSession = new JSONObject();
                JsonUtil.put(httpSession, "contextRoot", contextRoot);
                httpSessionsMap.put(contextRoot, httpSession);
            }
            return httpSession;
        }

        /**
         * Creates the per-data-source object on first use and seeds its name field; state and
         * metric setters then add properties to that same object.
         */
        private JSONObject getDataSource(String dataSourceName) {
            JSONObject dataSource = dataSourcesMap.get(dataSourceName);
            if (dataSource == null) {
                dataSource = new JSONObject();
                JsonUtil.put(dataSource, "name", dataSourceName);
                dataSourcesMap.put(dataSourceName, dataSource);
            }
            return dataSource;
        }
    }
}
