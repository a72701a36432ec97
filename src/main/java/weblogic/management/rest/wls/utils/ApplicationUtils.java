/*
 * Builds JSON views of deployed applications for a REST management layer. Deployments are looked
 * up in the domain and kept only when the TargetFilter says they are visible. For each one, the
 * code walks every ApplicationRuntimeMBean, one per hosting server, and merges health, URLs,
 * session counts, servlet metrics and EJB metrics into one object. Servlets and EJBs are keyed by
 * name, so a component found on several servers becomes one entry whose shared aggregateMetrics
 * object collects values from all of them; per-server entries are added only when the filter asks
 * for metric instances. getApplications runs one worker per visible deployment through
 * WorkManagerUtils and returns their results in deployment order.
 */
package weblogic.management.rest.wls.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.health.HealthFeedback;
import weblogic.health.HealthState;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.rest.lib.utils.HealthUtils;
import weblogic.management.rest.utils.DeploymentUtils;
import weblogic.management.rest.utils.FetchMBeanAsJsonWorker;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.runtime.ApplicationRuntimeMBean;
import weblogic.management.runtime.ComponentRuntimeMBean;
import weblogic.management.runtime.EJBCacheRuntimeMBean;
import weblogic.management.runtime.EJBComponentRuntimeMBean;
import weblogic.management.runtime.EJBLockingRuntimeMBean;
import weblogic.management.runtime.EJBPoolRuntimeMBean;
import weblogic.management.runtime.EJBRuntimeMBean;
import weblogic.management.runtime.EJBTimerRuntimeMBean;
import weblogic.management.runtime.EJBTransactionRuntimeMBean;
import weblogic.management.runtime.EntityEJBRuntimeMBean;
import weblogic.management.runtime.MessageDrivenEJBRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.ServletRuntimeMBean;
import weblogic.management.runtime.SingletonEJBRuntimeMBean;
import weblogic.management.runtime.StatefulEJBRuntimeMBean;
import weblogic.management.runtime.StatelessEJBRuntimeMBean;
import weblogic.management.runtime.WebAppComponentRuntimeMBean;

public class ApplicationUtils {

  /**
   * Uses a new WlsTargetFilter as the default visibility rule.
   */
  public static JSONObject getApplication(HttpServletRequest request, String name) throws Exception {
    return getApplication(request, name, new WlsTargetFilter());
  }

  /**
   * Returns null rather than throwing when the deployment is absent or hidden, so callers must
   * check for null. The JSON is shaped through a fresh default JsonFilter scope, not one built
   * from the request.
   */
  public static JSONObject getApplication(HttpServletRequest request, String name, TargetFilter targetFilter) throws Exception {
    AppDeploymentMBean mbean = getAppDeploymentMBean(request, name, targetFilter);
    if (mbean == null) {
      return null;
    }
    return getApplication(request, mbean, new JsonFilter().newScope(), targetFilter);
  }

  /**
   * A deployment that exists but fails isVisible gives the same null result as one that does not
   * exist, so callers cannot tell the two cases apart.
   */
  public static AppDeploymentMBean getAppDeploymentMBean(HttpServletRequest request, String name, TargetFilter targetFilter) throws Exception {
    AppDeploymentMBean mbean = MBeanUtils.getDomain(request).lookupAppDeployment(name);
    if ((mbean != null) && (targetFilter.isVisible(request, mbean))) {
      return mbean;
    }
    return null;
  }

  /**
   * Starts from the generic deployment JSON and adds version, type and plan path. It then scans
   * the runtimes of every server hosting the application, accumulating into local maps and
   * counters, and finally writes those into the item in one of two shapes chosen by
   * includeInstances.
   */
  private static JSONObject getApplication(HttpServletRequest request, AppDeploymentMBean app, JsonFilter.Scope filter, TargetFilter targetFilter) throws Exception {
    JSONObject item = WlsDeploymentUtils.getDeployment(request, app, filter, targetFilter);
    String version = app.getVersionIdentifier();
    if (version != null && version.length() > 0) {
      // the archive version precedes an "@"; whatever follows the "@" is the plan version
      int specIdx = version.indexOf("@");
      // For "v1@p2", specIdx is 2, giving archiveVersion "v1" and planVersion "p2"; with no "@"
      // the whole string is the archive version and planVersion is not set.
      if (specIdx == -1) {
        JsonUtil.put(item, "archiveVersion", version);
      }
      else {
        JsonUtil.put(item, "archiveVersion", version.substring(0, specIdx));
        JsonUtil.put(item, "planVersion", version.substring(specIdx+1));
      }
    }
    // This call is outside the per-runtime try block, so an unrecognised or null module type makes
    // getApplicationType throw IllegalArgumentException out of the whole method.
    JsonUtil.put(item, "applicationType", getApplicationType(app.getModuleType()));
    JsonUtil.put(item, "planPath", app.getAbsolutePlanPath());

    // The empty servlets and ejbs arrays are put in first, so the keys are present even when no
    // components are found. In the aggregate-only shape they stay empty, and the data goes under
    // servletMetrics and ejbMetrics instead.
    JSONArray servlets = new JSONArray();
    JsonUtil.put(item, "servlets", servlets);
    JSONArray ejbs = new JSONArray();
    JsonUtil.put(item, "ejbs", ejbs);
    // Null means no health state has been seen yet; each integrateHealthState call takes the
    // running value and returns the merged one.
    HealthState consolidatedHealthState = null;

    ArrayList<String> urls = new ArrayList<String>();
    // Keys of the form name:contextPath and module:ejbName let the same servlet or bean on
    // different servers land in one JSON entry.
    HashMap<String,JSONObject> servletMap = new HashMap<String,JSONObject>();
    HashMap<String,JSONObject> ejbMap = new HashMap<String,JSONObject>();
    int openSessionsCurrentCount = 0;
    int sessionsOpenedTotalCount = 0;

    // Decides whether each servlet and EJB entry also gets a per-server metrics array alongside
    // its aggregate.
    boolean includeInstances = targetFilter.includeMetricInstances(request);

    for (ApplicationRuntimeMBean appRuntime : DeploymentUtils.getApplicationRuntimes(request, app)) {
      // Any RuntimeException, including a failed cast of the parent, ends the processing of this
      // server's runtime only. Counts, URLs and map entries added before the failure are kept, and
      // the loop moves on to the next server.
      try {
        // The parent is taken to be the ServerRuntimeMBean, which supplies the serverName recorded
        // in instance metrics and the server's http URL.
        ServerRuntimeMBean serverRuntime = (ServerRuntimeMBean)appRuntime.getParent();
        String serverName = serverRuntime.getName();
        String serverUrl = serverRuntime.getURL("http");
        consolidatedHealthState = MBeanUtils.integrateHealthState(consolidatedHealthState, appRuntime.getHealthState());
        for (ComponentRuntimeMBean component : appRuntime.getComponentRuntimes()) {
          if (component instanceof HealthFeedback) {
            HealthFeedback healthComponent = (HealthFeedback)component;
            consolidatedHealthState = MBeanUtils.integrateHealthState(consolidatedHealthState, healthComponent.getHealthState());
          }
          if (component instanceof WebAppComponentRuntimeMBean) {
            WebAppComponentRuntimeMBean webAppComponentRuntime = (WebAppComponentRuntimeMBean)component;
            String contextRoot = webAppComponentRuntime.getContextRoot();
            // The context root is appended straight to the server URL, so a server URL U and
            // context root "/shop" give "U/shop"; each web component on each server adds one
            // entry.
            String baseUrl = serverUrl + contextRoot;
            urls.add(baseUrl);
            // Session counts are plain int sums over every web component on every server; they are
            // not split per server anywhere in the output.
            openSessionsCurrentCount += webAppComponentRuntime.getOpenSessionsCurrentCount();
            sessionsOpenedTotalCount += webAppComponentRuntime.getSessionsOpenedTotalCount();
            for (ServletRuntimeMBean servletRuntime : webAppComponentRuntime.getServlets()) {
              String servletName = servletRuntime.getServletName();
              String contextPath = servletRuntime.getContextPath();
              // A servlet "S" under context path "/c" gets the key "S:/c".
              String key = servletName + ':' + contextPath;
              JSONObject servlet = servletMap.get(key);
              // The entry is built only the first time its key is seen, so the servletMetrics
              // array is created once and later servers append to it.
              if (servlet == null) {
                servlet = new JSONObject();
                servlet.put("servletName", servletName);
                servlet.put("contextPath", contextPath);
                servlet.put("aggregateMetrics", new JSONObject());
                if (includeInstances) {
                  servlet.put("servletMetrics", new JSONArray());
                }
                servletMap.put(key, servlet);
              }
              JSONObject aggregateMetrics = servlet.getJSONObject("aggregateMetrics");
              JSONObject instanceMetrics = null;
              // One instance object per server occurrence, tagged with serverName and appended to
              // the shared servletMetrics array.
              if (includeInstances) {
                instanceMetrics = new JSONObject();
                instanceMetrics.put("serverName", serverName);
                servlet.getJSONArray("servletMetrics").put(instanceMetrics);
              }
              // The same aggregateMetrics object is passed for every server, so the aggregation
              // type decides how values combine: SUM for counts and total time, MAX for the high
              // mark and MIN for the low mark.
              MBeanUtils.getMetrics(MBeanUtils.AggregationType.SUM, request, filter, aggregateMetrics, instanceMetrics, servletRuntime, new String[] {
                "reloadTotalCount",
                "invocationTotalCount",
                "executionTimeTotal"});
              MBeanUtils.getMetrics(MBeanUtils.AggregationType.MAX, request, filter, aggregateMetrics, instanceMetrics, servletRuntime, new String[] {
                "executionTimeHigh"});
              MBeanUtils.getMetrics(MBeanUtils.AggregationType.MIN, request, filter, aggregateMetrics, instanceMetrics, servletRuntime, new String[] {
                "executionTimeLow"});
            }
            // EJBs packaged inside a web module are keyed by the web module's URI, while
            // standalone EJB components below use getModuleId; the two kinds are therefore grouped
            // under different module names.
            consolidatedHealthState = getEJBs(request, serverName, consolidatedHealthState, includeInstances, ejbMap, webAppComponentRuntime.getModuleURI(), webAppComponentRuntime.getEJBRuntimes());
          }
          // This is not an else branch, so a component that matched the web check above is tested
          // here as well.
          if (component instanceof EJBComponentRuntimeMBean) {
            EJBComponentRuntimeMBean ejbComponentRuntime = (EJBComponentRuntimeMBean)component;
            consolidatedHealthState = getEJBs(request, serverName, consolidatedHealthState, includeInstances, ejbMap, ejbComponentRuntime.getModuleId(), ejbComponentRuntime.getEJBRuntimes());
          }
        }
      }
      catch (RuntimeException e) {
        // Ignore
      }
    }
    // urls is left out entirely when no web component was seen, rather than being written as an
    // empty list.
    if (!urls.isEmpty()) {
      JsonUtil.put(item, "urls", urls);
    }
    // Health is written only when HealthUtils returns an object for the merged state.
    JSONObject health = HealthUtils.getHealth(consolidatedHealthState);
    if (health != null) {
      JsonUtil.put(item, "health", health);
    }
    JsonUtil.put(item, "openSessionsCurrentCount", openSessionsCurrentCount);
    JsonUtil.put(item, "sessionsOpenedTotalCount", sessionsOpenedTotalCount);
    // With instances, each entry keeps its aggregateMetrics and its per-server array, and the
    // lists replace the empty placeholder arrays.
    if (includeInstances) {
      if (!servletMap.isEmpty()) {
        ArrayList<JSONObject> servletList = new ArrayList<JSONObject>(servletMap.values());
        JsonUtil.put(item, "servlets", servletList);
      }
      if (!ejbMap.isEmpty()) {
        ArrayList<JSONObject> ejbsList = new ArrayList<JSONObject>(ejbMap.values());
        JsonUtil.put(item, "ejbs", ejbsList);
      }
    }
    else {
      // Without instances, the output is flattened. Each entry's aggregateMetrics object is
      // detached and becomes the list item, with the identifying fields copied onto it, and the
      // lists go under servletMetrics and ejbMetrics.
      if (!servletMap.isEmpty()) {
        ArrayList<JSONObject> servletMetricsList = new ArrayList<JSONObject>(servletMap.size());
        for (JSONObject servlet : servletMap.values()) {
          JSONObject servletMetrics = (JSONObject)servlet.remove("aggregateMetrics");
          servletMetrics.put("servletName", servlet.getString("servletName"));
          servletMetrics.put("contextPath", servlet.getString("contextPath"));
          servletMetricsList.add(servletMetrics);
        }
        JsonUtil.put(item, "servletMetrics", servletMetricsList);
      }
      if (!ejbMap.isEmpty()) {
        ArrayList<JSONObject> ejbMetricsList = new ArrayList<JSONObject>(ejbMap.size());
        for (JSONObject ejb : ejbMap.values()) {
          JSONObject ejbMetrics = (JSONObject)ejb.remove("aggregateMetrics");
          ejbMetrics.put("ejbName", ejb.getString("ejbName"));
          ejbMetrics.put("type", ejb.getString("type"));
          ejbMetrics.put("moduleName", ejb.getString("moduleName"));
          ejbMetricsList.add(ejbMetrics);
        }
        JsonUtil.put(item, "ejbMetrics", ejbMetricsList);
      }
    }

    // The finished item is trimmed through the caller's filter scope only after all fields,
    // including those added above, are in place.
    return filter.trim(item);
  }

  /**
   * Adds one module's beans to ejbMap and returns the updated health state. The state is returned
   * rather than changed in place, so callers must reassign it. A null runtime array leaves both
   * the map and the state unchanged.
   */
  private static HealthState getEJBs(HttpServletRequest request, String serverName, HealthState consolidatedHealthState, boolean includeInstances, HashMap<String,JSONObject> ejbMap, String module, EJBRuntimeMBean[] ejbRuntimes) throws Exception{
    if (ejbRuntimes == null) {
      return consolidatedHealthState;
    }
    for (EJBRuntimeMBean ejbRuntime : ejbRuntimes) {
      if (ejbRuntime instanceof HealthFeedback) {
        HealthFeedback healthComponent = (HealthFeedback)ejbRuntime;
        consolidatedHealthState = MBeanUtils.integrateHealthState(consolidatedHealthState, healthComponent.getHealthState());
      }
      String ejbName = ejbRuntime.getEJBName();
      // Module "m.jar" and bean "B" give the key "m.jar:B", shared by that bean on every server.
      String key = module + ':' + ejbName;
      JSONObject ejb = ejbMap.get(key);
      if (ejb == null) {
        ejb = new JSONObject();
        ejb.put("ejbName", ejbName);
        ejb.put("moduleName", module);
        ejb.put("aggregateMetrics", new JSONObject());
        if (includeInstances) {
          ejb.put("ejbMetrics", new JSONArray());
        }
        ejbMap.put(key, ejb);
      }
      JSONObject aggregateMetrics = ejb.getJSONObject("aggregateMetrics");
      JSONObject instanceMetrics = null;
      if (includeInstances) {
        instanceMetrics = new JSONObject();
        instanceMetrics.put("serverName", serverName);
        ejb.getJSONArray("ejbMetrics").put(instanceMetrics);
      }
      // Transaction metrics are gathered for every bean. The type checks below are independent
      // ifs, so each matching check adds its metric groups and the last match sets type.
      addTransactionMetrics(request, aggregateMetrics, instanceMetrics, ejbRuntime.getTransactionRuntime());
      if (ejbRuntime instanceof EntityEJBRuntimeMBean) {
        JsonUtil.put(ejb, "type", "entity");
        EntityEJBRuntimeMBean entityEJBRuntime = (EntityEJBRuntimeMBean)ejbRuntime;
        addPoolMetrics(request, aggregateMetrics, instanceMetrics, entityEJBRuntime.getPoolRuntime());
        addCacheMetrics(request, aggregateMetrics, instanceMetrics, entityEJBRuntime.getCacheRuntime());
        addLockingMetrics(request, aggregateMetrics, instanceMetrics, entityEJBRuntime.getLockingRuntime());
        addTimerMetrics(request, aggregateMetrics, instanceMetrics, entityEJBRuntime.getTimerRuntime());
      }
      if (ejbRuntime instanceof MessageDrivenEJBRuntimeMBean) {
        JsonUtil.put(ejb, "type", "message driven");
        MessageDrivenEJBRuntimeMBean messageDrivenEJBRuntime = (MessageDrivenEJBRuntimeMBean)ejbRuntime;
        addPoolMetrics(request, aggregateMetrics, instanceMetrics, messageDrivenEJBRuntime.getPoolRuntime());
        addTimerMetrics(request, aggregateMetrics, instanceMetrics, messageDrivenEJBRuntime.getTimerRuntime());
      }
      if (ejbRuntime instanceof SingletonEJBRuntimeMBean) {
        JsonUtil.put(ejb, "type", "singleton");
        SingletonEJBRuntimeMBean singletonEJBRuntime = (SingletonEJBRuntimeMBean)ejbRuntime;
        addTimerMetrics(request, aggregateMetrics, instanceMetrics, singletonEJBRuntime.getTimerRuntime());
      }
      if (ejbRuntime instanceof StatefulEJBRuntimeMBean) {
        JsonUtil.put(ejb, "type", "stateful");
        StatefulEJBRuntimeMBean statefulEJBRuntime = (StatefulEJBRuntimeMBean)ejbRuntime;
        addCacheMetrics(request, aggregateMetrics, instanceMetrics, statefulEJBRuntime.getCacheRuntime());
        addLockingMetrics(request, aggregateMetrics, instanceMetrics, statefulEJBRuntime.getLockingRuntime());
      }
      if (ejbRuntime instanceof StatelessEJBRuntimeMBean) {
        JsonUtil.put(ejb, "type", "stateless");
        StatelessEJBRuntimeMBean statelessEJBRuntime = (StatelessEJBRuntimeMBean)ejbRuntime;
        addPoolMetrics(request, aggregateMetrics, instanceMetrics, statelessEJBRuntime.getPoolRuntime());
        addTimerMetrics(request, aggregateMetrics, instanceMetrics, statelessEJBRuntime.getTimerRuntime());
      }
    }
    return consolidatedHealthState;
  }

  /**
   * A null parent yields null, so when instances are off a null instanceParent passes through as
   * null instanceMetrics. An existing child is reused, so later servers write into the same group
   * object.
   */
  private static JSONObject getOrCreateChild(JSONObject parent, String childName) {
    if (parent == null) {
      return null;
    }
    JSONObject child = parent.optJSONObject(childName);
    if (child == null) {
      child = new JSONObject();
      JsonUtil.put(parent, childName, child);
    }
    return child;
  }

  /**
   * Like the other metric helpers, this does nothing when the runtime is null and otherwise
   * requests its attributes with SUM through a fresh default JsonFilter scope, not the caller's
   * scope.
   */
  private static void addTransactionMetrics(HttpServletRequest request, JSONObject aggregateParent, JSONObject instanceParent, EJBTransactionRuntimeMBean transactionRuntime) throws Exception {
    if (transactionRuntime != null) {
      JSONObject aggregateMetrics = getOrCreateChild(aggregateParent, "transactionMetrics");
      JSONObject instanceMetrics = getOrCreateChild(instanceParent, "transactionMetrics");
      MBeanUtils.getMetrics(MBeanUtils.AggregationType.SUM, request, new JsonFilter().newScope(), aggregateMetrics, instanceMetrics, transactionRuntime, new String[] {
        "transactionsCommittedTotalCount",
        "transactionsRolledBackTotalCount",
        "transactionsTimedOutTotalCount"});
    }
  }

  /**
   * Current-count gauges such as pooledBeansCurrentCount and waiterCurrentCount are requested with
   * SUM, the same way as running totals, so the aggregate combines them across servers.
   */
  private static void addPoolMetrics(HttpServletRequest request, JSONObject aggregateParent, JSONObject instanceParent, EJBPoolRuntimeMBean poolRuntime) throws Exception {
    if (poolRuntime != null) {
      JSONObject aggregateMetrics = getOrCreateChild(aggregateParent, "poolMetrics");
      JSONObject instanceMetrics = getOrCreateChild(instanceParent, "poolMetrics");
      MBeanUtils.getMetrics(MBeanUtils.AggregationType.SUM, request, new JsonFilter().newScope(), aggregateMetrics, instanceMetrics, poolRuntime, new String[] {
        "accessTotalCount",
        "missTotalCount",
        "destroyedTotalCount",
        "pooledBeansCurrentCount",
        "beansInUseCurrentCount",
        "waiterCurrentCount",
        "timeoutTotalCount"});
    }
  }

  /**
   * Timer counts, active and disabled timers included, are requested with SUM across servers.
   */
  private static void addTimerMetrics(HttpServletRequest request, JSONObject aggregateParent, JSONObject instanceParent, EJBTimerRuntimeMBean timerRuntime) throws Exception {
    if (timerRuntime != null) {
      JSONObject aggregateMetrics = getOrCreateChild(aggregateParent, "timerMetrics");
      JSONObject instanceMetrics = getOrCreateChild(instanceParent, "timerMetrics");
      MBeanUtils.getMetrics(MBeanUtils.AggregationType.SUM, request, new JsonFilter().newScope(), aggregateMetrics, instanceMetrics, timerRuntime, new String[] {
        "timeoutCount",
        "cancelledTimerCount",
        "activeTimerCount",
        "disabledTimerCount"});
    }
  }

  /**
   * Used for both entity and stateful beans; all five cache attributes are requested with SUM.
   */
  private static void addCacheMetrics(HttpServletRequest request, JSONObject aggregateParent, JSONObject instanceParent, EJBCacheRuntimeMBean cacheRuntime) throws Exception {
    if (cacheRuntime != null) {
      JSONObject aggregateMetrics = getOrCreateChild(aggregateParent, "cacheMetrics");
      JSONObject instanceMetrics = getOrCreateChild(instanceParent, "cacheMetrics");
      MBeanUtils.getMetrics(MBeanUtils.AggregationType.SUM, request, new JsonFilter().newScope(), aggregateMetrics, instanceMetrics, cacheRuntime, new String[] {
        "cachedBeansCurrentCount",
        "cacheAccessCount",
        "cacheMissCount",
        "activationCount",
        "passivationCount"});
    }
  }

  /**
   * Used for both entity and stateful beans; current and total lock counters are all requested
   * with SUM.
   */
  private static void addLockingMetrics(HttpServletRequest request, JSONObject aggregateParent, JSONObject instanceParent, EJBLockingRuntimeMBean lockingRuntime) throws Exception {
    if (lockingRuntime != null) {
      JSONObject aggregateMetrics = getOrCreateChild(aggregateParent, "lockingMetrics");
      JSONObject instanceMetrics = getOrCreateChild(instanceParent, "lockingMetrics");
      MBeanUtils.getMetrics(MBeanUtils.AggregationType.SUM, request, new JsonFilter().newScope(), aggregateMetrics, instanceMetrics, lockingRuntime, new String[] {
        "lockEntriesCurrentCount",
        "lockManagerAccessCount",
        "waiterTotalCount",
        "waiterCurrentCount",
        "timeoutTotalCount"});
    }
  }

  /**
   * Uses a new WlsTargetFilter as the default visibility rule.
   */
  public static List<WorkResult<String,JSONObject>> getApplications(HttpServletRequest request, JsonFilter filter) throws Exception {
    return getApplications(request, filter, new WlsTargetFilter());
  }

  /**
   * Results must be read only after doWork has run the workers. The workers live in an ArrayList,
   * so results come back in the same order as getAppDeploymentMBeans returned the deployments.
   */
  public static List<WorkResult<String,JSONObject>> getApplications(HttpServletRequest request, JsonFilter filter, TargetFilter targetFilter) throws Exception {
    Collection<FetchApplicationWorker> workers = new ArrayList<FetchApplicationWorker>();
    for (AppDeploymentMBean mbean : getAppDeploymentMBeans(request, targetFilter)) {
      workers.add(new FetchApplicationWorker(request, mbean, filter, targetFilter));
    }
    WorkManagerUtils.doWork(workers, request);
    List<WorkResult<String,JSONObject>> results = new ArrayList<WorkResult<String,JSONObject>>();
    for (FetchApplicationWorker worker : workers) {
      results.add(worker.getResult());
    }
    return results;
  }

  /**
   * Returns an empty array, never null, when no deployment in the domain passes isVisible.
   */
  public static AppDeploymentMBean[] getAppDeploymentMBeans(HttpServletRequest request, TargetFilter targetFilter) throws Exception {
    Collection<AppDeploymentMBean> result = new ArrayList<AppDeploymentMBean>();
    for (AppDeploymentMBean appDeployment : MBeanUtils.getDomain(request).getAppDeployments()) {
      if (targetFilter.isVisible(request, appDeployment)) {
        result.add(appDeployment);
      }
    }
    return result.toArray(new AppDeploymentMBean[0]);
  }

  /**
   * Returns 0 when the runtime is not visible. Otherwise it sums openSessionsCurrentCount over the
   * web components, reading each value through fetchProperties into a throwaway JSON object.
   */
  public static int getActiveHttpSessionCount(HttpServletRequest request, ApplicationRuntimeMBean appRuntime) throws Exception {
    int count = 0;
    if (DeploymentUtils.isVisible(request, appRuntime)) {
      for (ComponentRuntimeMBean compRuntime : appRuntime.getComponentRuntimes()) {
        if (compRuntime instanceof WebAppComponentRuntimeMBean) {
          WebAppComponentRuntimeMBean webAppCompRuntime = (WebAppComponentRuntimeMBean)compRuntime;
          JSONObject o = new JSONObject();
          MBeanUtils.fetchProperties(request, o, webAppCompRuntime, new String[] {"openSessionsCurrentCount"});
          count += o.getInt("openSessionsCurrentCount");
        }
      }
    }
    return count;
  }

  /**
   * Matches without regard to case and returns the lower-case form, so "WAR" gives "war"; any
   * other value, null included, throws IllegalArgumentException.
   */
  private static String getApplicationType(String moduleType) {
    if ("ear".equalsIgnoreCase(moduleType)) {
      return "ear";
    } else if ("ejb".equalsIgnoreCase(moduleType)) {
        return "ejb";
    } else if ("war".equalsIgnoreCase(moduleType)) {
        return "war";
    } else if ("gar".equalsIgnoreCase(moduleType)) {
        return "gar";
    } else if ("rar".equalsIgnoreCase(moduleType)) {
        return "rar";
    } else if ("jms".equalsIgnoreCase(moduleType)) {
        return "jms";
    } else if ("jdbc".equalsIgnoreCase(moduleType)) {
        return "jdbc";
    } else if ("wldf".equalsIgnoreCase(moduleType)) {
        return "wldf";
    } else {
        throw new IllegalArgumentException("Unknown moduleType value: " + moduleType);
      }
   }

  /**
   * Runs getApplication for one deployment, so getApplications can build several deployments
   * through the work manager.
   */
  private static class FetchApplicationWorker extends FetchMBeanAsJsonWorker<AppDeploymentMBean> {

    /**
     * Kept per worker because the base class is not given the target filter.
     */
    private TargetFilter targetFilter;

    protected FetchApplicationWorker(HttpServletRequest request, AppDeploymentMBean mbean, JsonFilter filter, TargetFilter targetFilter) {
      super(request, mbean, filter);
      this.targetFilter = targetFilter;
    }

    /**
     * The name argument is ignored; the deployment comes from getMBean, and each call uses a new
     * scope of the worker's filter.
     */
    @Override
    public JSONObject doWork(String name) throws Exception {
      return ApplicationUtils.getApplication(getRequest(), getMBean(), filter().newScope(), targetFilter);
    }
  }
}
