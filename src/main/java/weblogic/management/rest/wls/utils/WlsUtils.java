/*
 * Builds the domain summary by fetching every configured server in parallel, one FetchServerWorker
 * each, through WorkManagerUtils. Each worker asks getServer for that server's runtime figures.
 * getWls then counts the servers that are active and sums their HTTP sessions and threads. It also
 * folds their health into one overall value and adds the domain name and production-mode flag.
 */
package weblogic.management.rest.wls.utils;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;

import weblogic.management.configuration.ServerMBean;
import weblogic.management.rest.lib.utils.HealthUtils;
import weblogic.management.rest.utils.FetchMBeanAsJsonWorker;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.runtime.ServerRuntimeMBean;

public class WlsUtils {
    public static JSONObject getWls(HttpServletRequest request) throws Exception {
        int activeHttpSessionCount = 0;
        int activeThreadCount = 0;
        // Every configured server is counted, including ones whose worker later fails or that are
        // not running.
        int configuredServerCount = 0;
        int activeServerCount = 0;

        JSONObject overallHealth = null;

        Collection<FetchServerWorker> workers = new ArrayList<FetchServerWorker>();
        for (ServerMBean mbean : MBeanUtils.getDomain(request).getServers()) {
            configuredServerCount++;
            workers.add(new FetchServerWorker(request, mbean));
        }

        // Workers run here; their results are read only after this returns.
        WorkManagerUtils.doWork(workers, request);

        for (FetchServerWorker worker : workers) {
            WorkResult<String, JSONObject> result = worker.getResult();

            // A failed worker is skipped silently; it counts as configured but not as active.
            if (result.succeeded()) {
                JSONObject serverInfo = result.getResult();

                // Inactive servers add nothing to the totals. For example, with 3 configured
                // servers of which two run with 5 and 7 sessions, the result is activeServerCount
                // 2 and activeHttpSessionCount 12.
                boolean active = serverInfo.getBoolean("active");
                if (active) {
                    activeServerCount++;
                    activeHttpSessionCount += serverInfo.getInt("activeHttpSessionCount");
                    activeThreadCount += serverInfo.getInt("activeThreadCount");

                    JSONObject serverHealth = serverInfo.getJSONObject("serverHealth");
                    if (serverHealth != null) {
                        // Health is merged pairwise, starting from null, so overallServiceHealth
                        // is written only when at least one active server reported health.
                        overallHealth = HealthUtils.integrateHealth(overallHealth, serverHealth);
                    }
                }
            }
        }

        JSONObject item = new JSONObject();
        item.put("configuredServerCount", configuredServerCount);
        item.put("activeServerCount", activeServerCount);
        item.put("activeHttpSessionCount", activeHttpSessionCount);
        item.put("activeThreadCount", activeThreadCount);
        if (overallHealth != null) {
            item.put("overallServiceHealth", overallHealth);
        }

        // add domain info for the parent MBean
        item.put("name", MBeanUtils.getDomain(request).getName());
        item.put("productionMode", MBeanUtils.isProductionModeEnabled(request));

        return item;
    }

    private static class FetchServerWorker extends FetchMBeanAsJsonWorker<ServerMBean> {
        protected FetchServerWorker(HttpServletRequest request, ServerMBean mbean) {
            super(request, mbean);
        }

        public JSONObject doWork(String name) throws Exception {
            // The name passed in by the work manager is used to look up the server runtime.
            return WlsUtils.getServer(getRequest(), name);
        }
    }

    /**
     * A server with no runtime MBean counts as inactive, with zero sessions and threads and no
     * serverHealth key.
     */
    private static JSONObject getServer(HttpServletRequest request, String name) throws Exception {
        JSONObject item = new JSONObject();

        boolean active = false;
        int activeHttpSessionCount = 0;
        int activeThreadCount = 0;

        ServerRuntimeMBean serverRuntime = MBeanUtils.getServerRuntime(request, name);
        if (serverRuntime != null) {
            active = true;
            activeHttpSessionCount = ServerUtils.getActiveHttpSessionCount(request, serverRuntime);
            activeThreadCount = ServerUtils.getActiveThreadCount(request, serverRuntime);
            // A thread count of -1 is turned into 0, so it cannot lower the domain total in
            // getWls.
            if (activeThreadCount == -1) {
                activeThreadCount = 0;
            }

            item.put("serverHealth", HealthUtils.getHealth(MBeanUtils.getIntegratedHealthState(request, serverRuntime)));
        }

        item.put("active", active);
        item.put("activeHttpSessionCount", activeHttpSessionCount);
        item.put("activeThreadCount", activeThreadCount);

        return item;
    }
}
