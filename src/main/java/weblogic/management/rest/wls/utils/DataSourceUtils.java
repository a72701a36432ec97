/*
 * Moves JDBC data source settings and runtime metrics between WebLogic configuration and runtime
 * MBeans and JSON for a REST layer. On reads, getDataSource finds a JDBCSystemResourceMBean that a
 * TargetFilter allows. It then builds JSON section by section: data source params, pool params,
 * driver params, metrics summed over server runtimes, and targets. Each section is gated and
 * bracketed by a JsonFilter scope. getDataSources runs one such fetch per visible resource through
 * WorkManagerUtils. On writes, create, update and delete hand an editor subclass to
 * WlsConfigurationTransaction.doTransaction. Its doWork changes the domain, and the shared
 * updateBean maps JSON back onto the three param beans.
 */
package weblogic.management.rest.wls.utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.JsonScope;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.j2ee.descriptor.wl.JDBCConnectionPoolParamsBean;
import weblogic.j2ee.descriptor.wl.JDBCDataSourceBean;
import weblogic.j2ee.descriptor.wl.JDBCDataSourceParamsBean;
import weblogic.j2ee.descriptor.wl.JDBCDriverParamsBean;
import weblogic.j2ee.descriptor.wl.JDBCPropertiesBean;
import weblogic.j2ee.descriptor.wl.JDBCPropertyBean;
import weblogic.jdbc.common.internal.DataSourceUtil;
import weblogic.management.configuration.JDBCSystemResourceMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.rest.lib.utils.ConfigurationTransaction;
import weblogic.management.rest.utils.DeploymentUtils;
import weblogic.management.rest.utils.FetchMBeanAsJsonWorker;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.runtime.JDBCDataSourceRuntimeMBean;
import weblogic.management.runtime.JDBCServiceRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

/**
 * Holds only static constants, static methods and nested helper types, so no state is shared
 * between calls.
 */
public class DataSourceUtils {

    // JDBCDataSourceBean sub-ports
    public static final String JDBCDATASOURCEPARAMS = "jdbcDataSourceParams";
    public static final String JDBCCONNECTIONPOOLPARAMS = "jdbcConnectionPoolParams";
    public static final String JDBCDRIVERPARAMS = "jdbcDriverParams";

    // Runtime port names
    public static final String AGGREGATEMETRICS = "aggregateMetrics";
    /**
     * Serves both as the filter name checked for the metrics section and as the output key that
     * getDataSource writes.
     */
    public static final String DATASOURCEMETRICS = "dataSourceMetrics";
    /**
     * Key that names the hosting server in each per-instance metrics entry.
     */
    public static final String SERVERNAME = "serverName";

    /**
     * Attribute names that MBeanUtils copies between JDBCDataSourceParamsBean and JSON. scope,
     * algorithmType and globalTransactionsProtocol are left out on purpose, because their values
     * need the string translation done by the get/set helpers further down.
     */
    public static final String[] JDBCDATASOURCEPARAMS_ATTRIBUTES = new String[]{
        "jNDINames",
        "rowPrefetch",
        "rowPrefetchSize",
        "streamChunkSize",
        "dataSourceList",
        "connectionPoolFailoverCallbackHandler",
        "failoverRequestIfBusy",
        "keepConnAfterLocalTx",
        "keepConnAfterGlobalTx"
    };

    /**
     * Kept the same length and order as JDBCDATASOURCEPARAMS_MBEAN_ATTRIBUTES. Both arrays are
     * passed to MBeanUtils with the main list, pairing the JSON spelling jndiNames with the bean
     * spelling JNDINames.
     */
    public static final String[] JDBCDATASOURCEPARAMS_JSON_ATTRIBUTES = new String[]{
        "jndiNames"
    };

    public static final String[] JDBCDATASOURCEPARAMS_MBEAN_ATTRIBUTES = new String[]{
        "JNDINames"
    };

    /**
     * Attribute names copied as-is for the pool params. statementCacheType is missing here because
     * it goes through getStatementCacheType and setStatementCacheType instead.
     */
    public static final String[] JDBCCONNECTIONPOOLPARAMS_ATTRIBUTES = new String[]{
        "initialCapacity",
        "maxCapacity",
        "minCapacity",
        "shrinkFrequencySeconds",
        "highestNumWaiters",
        "connectionCreationRetryFrequencySeconds",
        "connectionReserveTimeoutSeconds",
        "testFrequencySeconds",
        "testConnectionsOnReserve",
        "profileHarvestFrequencySeconds",
        "ignoreInUseConnectionsEnabled",
        "inactiveConnectionTimeoutSeconds",
        "testTableName",
        "loginDelaySeconds",
        "initSql",
        "statementCacheSize",
        "removeInfectedConnections",
        "secondsToTrustAnIdlePoolConnection",
        "statementTimeout",
        "profileType",
        "jDBCXADebugLevel",
        "credentialMappingEnabled",
        "driverInterceptor",
        "pinnedToThread",
        "identityBasedConnectionPoolingEnabled",
        "wrapTypes",
        "fatalErrorCodes",
        "connectionLabelingCallback",
        "connectionHarvestMaxCount",
        "connectionHarvestTriggerCount",
        "countOfTestFailuresTillFlush",
        "countOfRefreshFailuresTillDisable",
        "wrapJdbc"
    };

    /**
     * Pairs by position with JDBCCONNECTIONPOOLPARAMS_MBEAN_ATTRIBUTES, matching the JSON spelling
     * jdbcXaDebugLevel to the bean spelling JDBCXADebugLevel.
     */
    public static final String[] JDBCCONNECTIONPOOLPARAMS_JSON_ATTRIBUTES = new String[]{
        "jdbcXaDebugLevel"
    };

    public static final String[] JDBCCONNECTIONPOOLPARAMS_MBEAN_ATTRIBUTES = new String[]{
        "JDBCXADebugLevel"
    };

    /**
     * Driver attributes copied directly. password is written only by updateBean through a separate
     * updateProperty call, so getDataSource never reads it back; properties are built by explicit
     * loops.
     */
    public static final String[] JDBCDRIVERPARAMS_ATTRIBUTES = new String[]{
        "url",
        "driverName",
        "useXaDataSourceInterface",
        "usePasswordIndirection"
    };

    /**
     * Tries a connection with the driver, url, password and properties from the model and returns
     * {"ok": boolean, "cause": [messages]}. Connection failures are caught and reported; only a
     * missing driverName, url or password key makes getString throw. The username passed on is
     * always null.
     */
    public static JSONObject testConnection(JSONObject model) throws Exception {
        String driver = model.getString("driverName");
        String url = model.getString("url");
        String username = null;
        String password = model.getString("password");
        Properties properties = restPropertiesToJavaProperties(model, "properties");

        JSONObject item = new JSONObject();
        // ok starts false and the cause array is attached before the attempt, so the result is
        // complete on every failure path; later puts into cause show up in item because the same
        // array object is stored.
        item.put("ok", false);
        JSONArray cause = new JSONArray();
        item.put("cause", cause);
        try {
            DataSourceUtil.testConnection(driver, url, username, password, properties);
            // Reached only when testConnection returns without throwing.
            item.put("ok", true);
        } catch(ClassNotFoundException ce) {
            cause.put(ce.getLocalizedMessage());
        } catch(SQLException e) {
            cause.put(e.getLocalizedMessage());
        } catch(Throwable e) {
            // For any other Throwable, walks the cause chain and adds one message per level. A
            // wrapper around an SQLException gives two entries, while the two typed catches above
            // record only the top message.
            Throwable t = e;
            while (t != null) {
                cause.put(t.getLocalizedMessage());
                t = t.getCause();
            }
        }

        return item;
    }

    /**
     * Turns an array of {"name", "value"} objects into Properties. A missing or JSON-null key
     * gives an empty Properties object. An element without a string name or value makes getString
     * throw, and a repeated name keeps the last value.
     */
    private static Properties restPropertiesToJavaProperties(JSONObject parent, String arrayPropName) throws Exception {
        Properties properties = new Properties();
        if (parent.isNull(arrayPropName)) {
            return properties;
        }
        JSONArray props = parent.getJSONArray(arrayPropName);
        for(int i = 0; i < props.length(); i++) {
            JSONObject prop = props.getJSONObject(i);
            String propName = prop.getString("name");
            String propValue = prop.getString("value");
            properties.setProperty(propName, propValue);
        }
        return properties;
    }

    /**
     * Uses the default WlsTargetFilter for visibility and metric options.
     */
    public static JSONObject getDataSource(HttpServletRequest request, String name) throws Exception {
        return getDataSource(request, name, new WlsTargetFilter());
    }

    /**
     * Returns null when the resource does not exist or the filter hides it. Otherwise it renders
     * with a scope from a freshly built JsonFilter, not a caller-supplied one.
     */
    public static JSONObject getDataSource(HttpServletRequest request, String name, TargetFilter targetFilter) throws Exception {
        JDBCSystemResourceMBean mbean = getJDBCSystemResourceMBean(request, name, targetFilter);
        if (mbean == null) {
            return null;
        }

        return getDataSource(request, mbean, new JsonFilter().newScope(), targetFilter);
    }

    /**
     * Always writes name, then adds each section only when filter.include allows it.
     * beginObjectAttr/endObjectAttr enclose each section so that nested include checks are made
     * relative to it; they must stay paired or later sections are judged at the wrong level.
     */
    protected static JSONObject getDataSource(HttpServletRequest request, JDBCSystemResourceMBean mbean, JsonFilter.Scope filter, TargetFilter targetFilter) throws Exception {
        JSONObject item = new JSONObject();
        JDBCDataSourceBean dataSourceBean = mbean.getJDBCResource();

        JsonUtil.put(item, "name", dataSourceBean.getName());

        if (filter.include(JDBCDATASOURCEPARAMS)) {
            filter.beginObjectAttr(JDBCDATASOURCEPARAMS);
            JSONObject paramsJson = new JSONObject();
            item.put(JDBCDATASOURCEPARAMS, paramsJson);
            JDBCDataSourceParamsBean params = dataSourceBean.getJDBCDataSourceParams();
            MBeanUtils.fetchProperties(
                    request,
                    filter,
                    paramsJson,
                    params,
                    JDBCDATASOURCEPARAMS_ATTRIBUTES,
                    JDBCDATASOURCEPARAMS_JSON_ATTRIBUTES,
                    JDBCDATASOURCEPARAMS_MBEAN_ATTRIBUTES
            );
            // These bean values are enum-like strings turned into lower-case phrases, e.g.
            // Load-Balancing becomes "load balancing". An unrecognised value throws
            // IllegalArgumentException and fails the whole fetch.
            paramsJson.put("scope", getScope(params.getScope()));
            paramsJson.put("algorithmType", getAlgorithmType(params.getAlgorithmType()));
            paramsJson.put("globalTransactionsProtocol", getGlobalTransactionsProtocol(params.getGlobalTransactionsProtocol()));
            filter.endObjectAttr();
        }

        if (filter.include(JDBCCONNECTIONPOOLPARAMS)) {
            filter.beginObjectAttr(JDBCCONNECTIONPOOLPARAMS);
            JSONObject cpParamsJson = new JSONObject();
            item.put(JDBCCONNECTIONPOOLPARAMS, cpParamsJson);
            JDBCConnectionPoolParamsBean cpParams = dataSourceBean.getJDBCConnectionPoolParams();
            MBeanUtils.fetchProperties(
                    request,
                    filter,
                    cpParamsJson,
                    cpParams,
                    JDBCCONNECTIONPOOLPARAMS_ATTRIBUTES,
                    JDBCCONNECTIONPOOLPARAMS_JSON_ATTRIBUTES,
                    JDBCCONNECTIONPOOLPARAMS_MBEAN_ATTRIBUTES
            );
            // Translated like the params above, e.g. LRU becomes "least recently used".
            cpParamsJson.put("statementCacheType", getStatementCacheType(cpParams.getStatementCacheType()));
            filter.endObjectAttr();
        }

        if (filter.include(JDBCDRIVERPARAMS)) {
            filter.beginObjectAttr(JDBCDRIVERPARAMS);
            JSONObject driverParamsJson = new JSONObject();
            item.put(JDBCDRIVERPARAMS, driverParamsJson);
            JDBCDriverParamsBean driverParams = dataSourceBean.getJDBCDriverParams();
            MBeanUtils.fetchProperties(
                    request,
                    filter,
                    driverParamsJson,
                    driverParams,
                    JDBCDRIVERPARAMS_ATTRIBUTES
            );

            // Splits driver properties into two arrays. A property goes to systemProperties only
            // when its plain value is null and its system property value is set; everything else
            // goes to properties. The value written is the plain value if present, otherwise the
            // system one.
            JSONArray propsJson = new JSONArray();
            JSONArray systemPropsJson = new JSONArray();
            driverParamsJson.put("properties", propsJson);
            driverParamsJson.put("systemProperties", systemPropsJson);
            for (JDBCPropertyBean prop : driverParams.getProperties().getProperties()) {
                JSONObject propJson = new JSONObject();
                (prop.getValue() == null && prop.getSysPropValue() != null ? systemPropsJson : propsJson).put(propJson);
                propJson.put("name", prop.getName());
                propJson.put("value", prop.getValue() != null ? prop.getValue() : prop.getSysPropValue());
            }

            filter.endObjectAttr();
        }

        if (filter.include(DATASOURCEMETRICS)) {
            filter.beginObjectAttr(DATASOURCEMETRICS);

            // Chooses the output shape: with instances, per-server entries plus aggregateMetrics;
            // without, only the aggregate, stored under dataSourceMetrics.
            boolean includeInstances = targetFilter.includeMetricInstances(request);
            JSONObject aggregateMetrics = new JSONObject();
            JSONArray datasourceMetrics = new JSONArray();
            // Stays null when no server runtime hosts this data source, and then no metrics keys
            // are written at all.
            DataSourceState aggregatedState = null;

            for (JDBCDataSourceRuntimeMBean dsRuntime : getJDBCDataSourceRuntimes(request, dataSourceBean)) {
                String serverName = DeploymentUtils.getServerName(dsRuntime);
                // Upper-cases the runtime state and maps it to the enum, e.g. "Running" gives
                // RUNNING. A state outside the five constants makes valueOf throw
                // IllegalArgumentException.
                DataSourceState newState = DataSourceState.valueOf(dsRuntime.getState().toUpperCase());
                // Left null when instances are not requested, and passed as null to getMetrics so
                // that only the aggregate is filled.
                JSONObject instanceMetrics = null;
                if (includeInstances) {
                    instanceMetrics = new JSONObject();
                    instanceMetrics.put(SERVERNAME, serverName);
                    instanceMetrics.put("state", newState.toString());
                    datasourceMetrics.put(instanceMetrics);
                }
                // Folds each server's state into the running aggregate; see
                // integrateDataSourceState.
                aggregatedState = DataSourceState.integrateDataSourceState(aggregatedState, newState);
                // Counters added across servers into aggregateMetrics. With two servers reporting
                // 3 and 4 active connections, the aggregate shows 7.
                MBeanUtils.getMetrics(
                        MBeanUtils.AggregationType.SUM,
                        request,
                        filter,
                        aggregateMetrics,
                        instanceMetrics,
                        dsRuntime,
                        new String[]{
                            "leakedConnectionCount",
                            "failuresToReconnectCount",
                            "prepStmtCacheAccessCount",
                            "prepStmtCacheAddCount",
                            "prepStmtCacheDeleteCount",
                            "prepStmtCacheCurrentSize",
                            "prepStmtCacheHitCount",
                            "prepStmtCacheMissCount",
                            "activeConnectionsCurrentCount",
                            "waitingForConnectionCurrentCount",
                            "activeConnectionsHighCount",
                            "activeConnectionsAverageCount",
                            "reserveRequestCount",
                            "failedReserveRequestCount",
                            "waitingForConnectionHighCount",
                            "waitingForConnectionTotal",
                            "waitingForConnectionSuccessTotal",
                            "waitingForConnectionFailureTotal",
                            "connectionsTotalCount",
                            "currCapacity",
                            "currCapacityHighCount",
                            "numAvailable",
                            "highestNumAvailable",
                            "highestNumUnavailable",
                            "numUnavailable"
                        }
                );

                // These two are combined by maximum rather than sum, since adding wait peaks or
                // delay times across servers would not give a meaningful figure.
                MBeanUtils.getMetrics(
                        MBeanUtils.AggregationType.MAX,
                        request,
                        filter,
                        aggregateMetrics,
                        instanceMetrics,
                        dsRuntime,
                        new String[]{
                            "waitSecondsHighCount",
                            "connectionDelayTime"
                        }
                );
            }

            // The 'state' value is the state with the lowest severity value in DataSourceState
            if (aggregatedState != null) {
                JsonUtil.put(aggregateMetrics, "state", aggregatedState.toString());
                // Two servers in states Running and Suspended give an aggregate state of Running,
                // because RUNNING has the lower severity.
                if (includeInstances) {
                    item.put("aggregateMetrics", aggregateMetrics);
                    item.put("dataSourceMetrics", datasourceMetrics);
                } else {
                    item.put("dataSourceMetrics", aggregateMetrics);
                }
            }

            filter.endObjectAttr();
        }

        // Targets need both the JSON filter and the TargetFilter to agree. No begin/end bracket is
        // used because the value is a flat array of target names.
        if (filter.include("targets") && targetFilter.includeTargets(request)) {
            JSONArray targets = new JSONArray();
            for (TargetMBean target : mbean.getTargets()) {
                targets.put(target.getName());
            }
            item.put("targets", targets);
        }

        // The built object goes through filter.trim before it is returned.
        return filter.trim(item);
    }

    public static List<WorkResult<String,JSONObject>> getDataSources(HttpServletRequest request, JsonFilter filter) throws Exception {
        return getDataSources(request, filter, new WlsTargetFilter());
    }

    /**
     * Builds one worker per visible resource and hands them all to WorkManagerUtils.doWork,
     * reading the results only after it returns. Results keep the order of
     * getJDBCSystemResourceMBeans, because workers are kept in an ArrayList.
     */
    public static List<WorkResult<String,JSONObject>> getDataSources(HttpServletRequest request, JsonFilter filter, TargetFilter targetFilter) throws Exception {
        Collection<FetchDataSourceWorker> workers = new ArrayList<>();
        for (JDBCSystemResourceMBean mbean : getJDBCSystemResourceMBeans(request, targetFilter)) {
            workers.add(
                new FetchDataSourceWorker(
                    request,
                    mbean,
                    filter,
                    targetFilter
                )
            );
        }
        WorkManagerUtils.doWork(workers, request);
        List<WorkResult<String,JSONObject>> results = new ArrayList<>();
        for (FetchDataSourceWorker worker : workers) {
            results.add(worker.getResult());
        }
        return results;
    }

    /**
     * Keeps the domain's own order and drops resources that the TargetFilter reports as not
     * visible.
     */
    public static JDBCSystemResourceMBean[] getJDBCSystemResourceMBeans(HttpServletRequest request, TargetFilter targetFilter) throws Exception {
        Collection<JDBCSystemResourceMBean> result = new ArrayList<>();
        for (JDBCSystemResourceMBean systemResource : MBeanUtils.getDomain(request).getJDBCSystemResources()) {
            if (targetFilter.isVisible(request, systemResource)) {
                result.add(systemResource);
            }
        }
        return result.toArray(new JDBCSystemResourceMBean[0]);
    }

    /**
     * A resource that exists but is hidden by the filter is reported as null, the same as a
     * missing one.
     */
    public static JDBCSystemResourceMBean getJDBCSystemResourceMBean(HttpServletRequest request, String name, TargetFilter targetFilter) throws Exception {
        JDBCSystemResourceMBean systemResource = MBeanUtils.getDomain(request).lookupJDBCSystemResource(name);
        if (systemResource != null && targetFilter.isVisible(request, systemResource)) {
            return systemResource;
        }
        return null;
    }

    public static JDBCDataSourceBean getJDBCDataSourceBean(HttpServletRequest request, String name, TargetFilter targetFilter) throws Exception {
        JDBCDataSourceBean dataSourceBean = null;
        JDBCSystemResourceMBean systemResource = getJDBCSystemResourceMBean(request, name, targetFilter);
        if (systemResource != null) {
            dataSourceBean = systemResource.getJDBCResource();
        }
        return dataSourceBean;
    }

    /**
     * Scans every server runtime, skipping servers with no JDBC service runtime, and collects each
     * data source runtime whose name equals the descriptor name exactly. The result is empty when
     * no server hosts it.
     */
    public static JDBCDataSourceRuntimeMBean[] getJDBCDataSourceRuntimes(HttpServletRequest request, JDBCDataSourceBean dataSource) throws Exception {
        String dsName = dataSource.getName();
        Collection<JDBCDataSourceRuntimeMBean> result = new ArrayList<>();
        for (ServerRuntimeMBean serverRuntime : MBeanUtils.getServerRuntimes(request)) {
            JDBCServiceRuntimeMBean jdbcServiceRuntime = serverRuntime.getJDBCServiceRuntime();
            if (jdbcServiceRuntime != null) {
                for (JDBCDataSourceRuntimeMBean dsRuntime : jdbcServiceRuntime.getJDBCDataSourceRuntimeMBeans()) {
                    if (dsRuntime.getName().equals(dsName)) {
                        result.add(dsRuntime);
                    }
                }
            }
        }
        return result.toArray(new JDBCDataSourceRuntimeMBean[0]);
    }

    public static ConfigurationTransaction.Result createDataSource(HttpServletRequest request, JSONObject item) throws Exception {
        return WlsConfigurationTransaction.doTransaction(request, item, new DataSourceCreator(), true);
    }

    public static ConfigurationTransaction.Result updateDataSource(HttpServletRequest request, String name, JSONObject item) throws Exception {
        return WlsConfigurationTransaction.doTransaction(request, item, new DataSourceUpdater(name), true);
    }


    /**
     * The deleter reads only the name given to its constructor, so an empty JSON object fills the
     * item argument.
     */
    public static ConfigurationTransaction.Result deleteDataSource(HttpServletRequest request, String name) throws Exception {
        return WlsConfigurationTransaction.doTransaction(request, new JSONObject(), new DataSourceDeleter(name), true);
    }

    public static String getUniqueDataSourceName(HttpServletRequest request) throws Exception {
        return getUniqueDataSourceName(request, new WlsTargetFilter());
    }

    /**
     * Tries DataSource-0 through DataSource-999 and returns the first name with no visible
     * resource. A name held by a resource the filter hides counts as free, and "" comes back when
     * all 1000 are taken.
     */
    public static String getUniqueDataSourceName(HttpServletRequest request, TargetFilter targetFilter) throws Exception {
        String pattern = "DataSource-";
        for (int idx = 0; idx < 1000; idx++) {
            String proposed = pattern + idx;
            if (getJDBCSystemResourceMBean(request, proposed, targetFilter) == null) {
                return proposed;
            }
        }
        return "";
    }

    /**
     * Base for the transaction editors. It supplies the JSON-to-bean mapping and a lookup that
     * always uses the default WlsTargetFilter.
     */
    protected static abstract class DataSourceEditor implements ConfigurationTransaction.TransactionContents {

        /**
         * Requires all three sub-objects in dataSourceJson; getJSONObject throws when any is
         * missing. The JsonScope path, such as jdbcDriverParams, is passed as a string to each
         * MBeanUtils call, so every beginObjectAttr needs its matching endObjectAttr before the
         * next section.
         */
        protected void updateBean(HttpServletRequest request, JDBCDataSourceBean dataSourceBean, JSONObject dataSourceJson) throws Exception {
            JsonScope scope = new JsonScope();

            scope.beginObjectAttr("jdbcDataSourceParams");
            JSONObject dsParams = dataSourceJson.getJSONObject("jdbcDataSourceParams");
            JDBCDataSourceParamsBean paramsBean = dataSourceBean.getJDBCDataSourceParams();

            MBeanUtils.updateProperties(
                request,
                scope.toString(),
                dsParams,
                paramsBean,
                DataSourceUtils.JDBCDATASOURCEPARAMS_ATTRIBUTES,
                DataSourceUtils.JDBCDATASOURCEPARAMS_JSON_ATTRIBUTES,
                DataSourceUtils.JDBCDATASOURCEPARAMS_MBEAN_ATTRIBUTES
            );

            // optString yields "" for a missing key, which the setters treat as leave unchanged.
            // An unknown phrase throws IllegalArgumentException.
            DataSourceUtils.setScope(paramsBean, dsParams.optString("scope"));
            DataSourceUtils.setAlgorithmType(paramsBean, dsParams.optString("algorithmType"));
            DataSourceUtils.setGlobalTransactionsProtocol(paramsBean, dsParams.optString("globalTransactionsProtocol"));

            scope.endObjectAttr();

            scope.beginObjectAttr("jdbcConnectionPoolParams");
            JSONObject cpParams = dataSourceJson.getJSONObject("jdbcConnectionPoolParams");
            JDBCConnectionPoolParamsBean cpParamsBean = dataSourceBean.getJDBCConnectionPoolParams();
            MBeanUtils.updateProperties(
                    request,
                    scope.toString(),
                    cpParams,
                    cpParamsBean,
                    DataSourceUtils.JDBCCONNECTIONPOOLPARAMS_ATTRIBUTES,
                    DataSourceUtils.JDBCCONNECTIONPOOLPARAMS_JSON_ATTRIBUTES,
                    DataSourceUtils.JDBCCONNECTIONPOOLPARAMS_MBEAN_ATTRIBUTES
            );
            DataSourceUtils.setStatementCacheType(cpParamsBean, cpParams.optString("statementCacheType"));
            scope.endObjectAttr();

            scope.beginObjectAttr("jdbcDriverParams");
            JSONObject driverParams = dataSourceJson.getJSONObject("jdbcDriverParams");
            JDBCDriverParamsBean driverParamsBean = dataSourceBean.getJDBCDriverParams();
            MBeanUtils.updateProperties(
                    request,
                    scope.toString(),
                    driverParams,
                    driverParamsBean,
                    DataSourceUtils.JDBCDRIVERPARAMS_ATTRIBUTES
            );
            // password is set by its own call because it is not in JDBCDRIVERPARAMS_ATTRIBUTES.
            MBeanUtils.updateProperty(
                    request,
                    scope.toString(),
                    driverParams,
                    driverParamsBean,
                    "password"
            );

            // update properties
            if (driverParams.has("properties") || driverParams.has("systemProperties") ) {
                // Replaces the whole property set: every existing property is destroyed before the
                // new ones are created. A body with only "properties" therefore also removes all
                // system properties, and the reverse holds too.
                JDBCPropertiesBean propertiesBean = driverParamsBean.getProperties();
                for (JDBCPropertyBean propertyBean : propertiesBean.getProperties()) {
                    propertiesBean.destroyProperty(propertyBean);
                }
                Properties props = restPropertiesToJavaProperties(driverParams, "properties");
                for (String name : props.stringPropertyNames()) {
                    propertiesBean.createProperty(name, props.getProperty(name));
                }
                Properties systemProps = restPropertiesToJavaProperties(driverParams, "systemProperties");
                for (String name : systemProps.stringPropertyNames()) {
                    // System properties are created by name alone and then given a system value,
                    // so they have no plain value. That is what makes getDataSource list them
                    // under systemProperties.
                    JDBCPropertyBean property = propertiesBean.createProperty(name);
                    property.setSysPropValue(systemProps.getProperty(name));
                }
            }
            scope.endObjectAttr();
        }

        protected JDBCSystemResourceMBean getJDBCSystemResourceMBean(HttpServletRequest request, String name) throws Exception {
            return DataSourceUtils.getJDBCSystemResourceMBean(request, name, new WlsTargetFilter());
        }
    }

    /**
     * Creates the resource, fills it from the JSON and sets its targets. It returns false without
     * changes when the name is already taken.
     */
    protected static class DataSourceCreator extends DataSourceEditor {
        @Override
        public boolean doWork(HttpServletRequest request, JSONObject item) throws Exception {
            String name = item.getString("name");
            // Uses the raw domain lookup rather than the target filter, so even a resource hidden
            // from the caller blocks creating a second one with that name.
            if (MBeanUtils.getDomain(request).lookupJDBCSystemResource(name) != null) {
                return false;
            }

            JDBCSystemResourceMBean systemResource = MBeanUtils.getDomain(request).createJDBCSystemResource(name);
            JDBCDataSourceBean dataSourceBean = systemResource.getJDBCResource();
            // Sets the descriptor name to the resource name; getJDBCDataSourceRuntimes matches
            // runtimes against that descriptor name.
            dataSourceBean.setName(name);
            updateBean(request, dataSourceBean, item);

            TargetMBean[] targets = getTargets(request, item);
            systemResource.setTargets(targets);

            return true;
        }

        /**
         * Resolves target names against the domain. A missing or empty array gives the admin
         * server alone. Unknown names are dropped, so ["a", "missing"] gives only a, and all
         * unknown names give an empty array.
         */
        protected TargetMBean[] getTargets(HttpServletRequest request, JSONObject item) throws Exception {
            JSONArray targetArr = item.optJSONArray("targets");

            // If targets are not specified then target the admin server.
            if (targetArr == null || targetArr.length() == 0) {
                String adminServerName = MBeanUtils.getDomain(request).getAdminServerName();
                TargetMBean target = MBeanUtils.getDomain(request).lookupTarget(adminServerName);
                return new TargetMBean[] {target};
            }

            int size = targetArr.length();
            ArrayList<TargetMBean> results = new ArrayList<>(size);
            for (int i = 0; i < size; ++i) {
                String targetName = targetArr.getString(i);
                TargetMBean target = MBeanUtils.getDomain(request).lookupTarget(targetName);

                // Unknown target names are skipped.
                if (target != null) {
                    results.add(target);
                }
            }
            TargetMBean[] resultArray = new TargetMBean[results.size()];
            results.toArray(resultArray);
            return resultArray;
        }
    }

    /**
     * Applies the JSON to an existing resource, found by the name captured at construction;
     * returns false when it is missing or hidden.
     */
    protected static class DataSourceUpdater extends DataSourceEditor {
        private String name;

        protected DataSourceUpdater(String name) {
            this.name = name;
        }

        @Override
        public boolean doWork(HttpServletRequest request, JSONObject item) throws Exception {
            JDBCSystemResourceMBean systemResource = getJDBCSystemResourceMBean(request, name);
            if (systemResource == null) {
                return false;
            }
            updateBean(request, systemResource.getJDBCResource(), item);
            return true;
        }
    }

    /**
     * Fetches one resource for getDataSources. doWork ignores its name argument, and each call
     * builds its own scope from the shared filter so that workers do not share scope position.
     */
    private static class FetchDataSourceWorker extends FetchMBeanAsJsonWorker<JDBCSystemResourceMBean> {

        private TargetFilter targetFilter;

        protected FetchDataSourceWorker(HttpServletRequest request, JDBCSystemResourceMBean mbean, JsonFilter filter, TargetFilter targetFilter) {
            super(request, mbean, filter);
            this.targetFilter = targetFilter;
        }

        @Override
        public JSONObject doWork(String name) throws Exception {
            return DataSourceUtils.getDataSource(getRequest(), getMBean(), filter().newScope(), targetFilter);
        }
    }


    /**
     * Destroys the named resource if the default filter finds it; returns false otherwise.
     */
    protected static class DataSourceDeleter extends DataSourceEditor {
        private String name;

        protected DataSourceDeleter(String name) {
            this.name = name;
        }

        @Override
        public boolean doWork(HttpServletRequest request, JSONObject item) throws Exception {
            JDBCSystemResourceMBean systemResource = getJDBCSystemResourceMBean(request, name);
            if (systemResource != null) {
                MBeanUtils.getDomain(request).destroyJDBCSystemResource(systemResource);
                return true;
            }
            return false;
        }
    }

    /**
     * Maps the bean's scope value to its JSON phrase; any other value, including null, throws
     * IllegalArgumentException.
     */
    public static String getScope(String scope) {
        if ("Global".equals(scope)) return "global";
        if ("Application".equals(scope)) return "application";

        throw new IllegalArgumentException("Unknown JDBCDataSourceParamsBean.Scope value: " + scope);
    }

    /**
     * Maps Load-Balancing and Failover to their JSON phrases; anything else throws.
     */
    public static String getAlgorithmType(String algorithmType) {
        if ("Load-Balancing".equals(algorithmType)) return "load balancing";
        if ("Failover".equals(algorithmType)) return "failover";

        throw new IllegalArgumentException("Unknown JDBCDataSourceParamsBean.AlgorithmType value: " + algorithmType);
    }

    /**
     * Maps each of the five bean protocol names to a lower-case phrase, e.g. LoggingLastResource
     * becomes "logging last resource"; anything else throws.
     */
    public static String getGlobalTransactionsProtocol(String globalTransactionsProtocol) {
        if ("TwoPhaseCommit".equals(globalTransactionsProtocol)) return "two phase commit";
        if ("LoggingLastResource".equals(globalTransactionsProtocol)) return "logging last resource";
        if ("EmulateTwoPhaseCommit".equals(globalTransactionsProtocol)) return "emulate two phase commit";
        if ("OnePhaseCommit".equals(globalTransactionsProtocol)) return "one phase commit";
        if ("None".equals(globalTransactionsProtocol)) return "none";

        throw new IllegalArgumentException("Unknown JDBCDataSourceParamsBean.GlobalTransactionsProtocol value: " + globalTransactionsProtocol);
    }

    /**
     * Reverse of getScope. A null or empty value leaves the bean unchanged, and an unknown phrase
     * throws.
     */
    private static void setScope(JDBCDataSourceParamsBean bean, String scope) {
        if (scope == null || scope.isEmpty()) {
            return;
        }
        if ("global".equals(scope)) {
            bean.setScope("Global");
            return;
        }
        if ("application".equals(scope)) {
            bean.setScope("Application");
            return;
        }

        throw new IllegalArgumentException("Unknown jdbcDataSourceParams.scope value: " + scope);
    }

    /**
     * Reverse of getAlgorithmType; empty means no change.
     */
    private static void setAlgorithmType(JDBCDataSourceParamsBean bean, String algorithmType) {
        if (algorithmType == null || algorithmType.isEmpty()) {
            return;
        }
        if ("load balancing".equals(algorithmType)) {
            bean.setAlgorithmType("Load-Balancing");
            return;
        }
        if ("failover".equals(algorithmType)) {
            bean.setAlgorithmType("Failover");
            return;
        }

        throw new IllegalArgumentException("Unknown jdbcDataSourceParams.algorithmType value: " + algorithmType);
    }

    /**
     * Reverse of getGlobalTransactionsProtocol, e.g. "one phase commit" becomes OnePhaseCommit;
     * empty means no change.
     */
    private static void setGlobalTransactionsProtocol(JDBCDataSourceParamsBean bean, String globalTransactionsProtocol) {
        if (globalTransactionsProtocol == null || globalTransactionsProtocol.isEmpty()) {
            return;
        }
        if ("two phase commit".equals(globalTransactionsProtocol)) {
            bean.setGlobalTransactionsProtocol("TwoPhaseCommit");
            return;
        }
        if ("logging last resource".equals(globalTransactionsProtocol)) {
            bean.setGlobalTransactionsProtocol("LoggingLastResource");
            return;
        }
        if ("emulate two phase commit".equals(globalTransactionsProtocol)) {
            bean.setGlobalTransactionsProtocol("EmulateTwoPhaseCommit");
            return;
        }
        if ("one phase commit".equals(globalTransactionsProtocol)) {
            bean.setGlobalTransactionsProtocol("OnePhaseCommit");
            return;
        }
        if ("none".equals(globalTransactionsProtocol)) {
            bean.setGlobalTransactionsProtocol("None");
            return;
        }

        throw new IllegalArgumentException("Unknown jdbcDataSourceParams.globalTransactionsProtocol value: " + globalTransactionsProtocol);
    }

    /**
     * Maps LRU and FIXED to JSON phrases; anything else throws.
     */
    public static String getStatementCacheType(String statementCacheType) {
        if ("LRU".equals(statementCacheType)) return "least recently used";
        if ("FIXED".equals(statementCacheType)) return "fixed";

        throw new IllegalArgumentException("Unknown JDBCConnectionPoolParamsBean.StatementCacheType value: " + statementCacheType);
    }

    /**
     * Reverse of getStatementCacheType; empty means no change.
     */
    private static void setStatementCacheType(JDBCConnectionPoolParamsBean bean, String statementCacheType) {
        if (statementCacheType == null || statementCacheType.isEmpty()) {
            return;
        }
        if ("least recently used".equals(statementCacheType)) {
            bean.setStatementCacheType("LRU");
            return;
        }
        if ("fixed".equals(statementCacheType)) {
            bean.setStatementCacheType("FIXED");
            return;
        }

        throw new IllegalArgumentException("Unknown jdbcConnectionPoolParams.statementCacheType value: " + statementCacheType);
    }

    /**
     * Runtime states with their severities in declaration order. toString gives the capitalised
     * form used in JSON, e.g. "Running". Because the lowest severity wins, one running instance
     * makes the aggregate Running.
     */
    private enum DataSourceState {
        RUNNING(0) { @Override public String toString() { return "Running"; } },
        SUSPENDED(1) { @Override public String toString() { return "Suspended"; } },
        SHUTDOWN(2) { @Override public String toString() { return "Shutdown"; } },
        OVERLOADED(3) { @Override public String toString() { return "Overloaded"; } },
        UNKNOWN(4) { @Override public String toString() { return "Unknown"; } };

        public int severity;

        DataSourceState(int severity) {
            this.severity = severity;
        }

        /**
         * Returns newState for the first value, then whichever state has the lower severity. On
         * equal severity the current state is kept, e.g. folding SHUTDOWN then SUSPENDED gives
         * SUSPENDED.
         */
        public static DataSourceState integrateDataSourceState(DataSourceState curState, DataSourceState newState) {
            if (curState == null) return newState;
            return (newState.severity < curState.severity) ? newState : curState;
        }
    }

}
