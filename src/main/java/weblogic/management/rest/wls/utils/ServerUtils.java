/*
 * Builds JSON views of servers and reads their lifecycle state for the REST layer. Servers are
 * found by name among those that a TargetFilter exposes. getServers creates one FetchServerWorker
 * per visible server and runs them through WorkManagerUtils; each worker calls the private
 * getServer builder, which collects figures as the JsonFilter scope asks. getServerState maps
 * ServerLifeCycleRuntimeMBean state strings to lowercase model names. waitForServerInStableState
 * polls that mapping, and ServerOperationUtils relies on it after starting lifecycle tasks.
 */
package weblogic.management.rest.wls.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.configuration.ServerMBean;
import weblogic.management.rest.lib.utils.HealthUtils;
import weblogic.management.rest.utils.FetchMBeanAsJsonWorker;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.runtime.ApplicationRuntimeMBean;
import weblogic.management.runtime.JVMRuntimeMBean;
import weblogic.management.runtime.ServerLifeCycleRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.ThreadPoolRuntimeMBean;

public class ServerUtils {
    // servers

    public static JSONObject getServer(HttpServletRequest request, String name) throws Exception {
        // Uses a new WlsTargetFilter to decide which servers can be seen.
        return getServer(request, name, new WlsTargetFilter());
    }

    public static JSONObject getServer(HttpServletRequest request, String name, TargetFilter targetFilter) throws Exception {
        // Returns null when the filter hides the name, so callers can treat a hidden server as
        // absent.
        ServerMBean mbean = getServerMBean(request, name, targetFilter);
        if (mbean == null) {
            return null;
        }

        // A new default JsonFilter scope is used here rather than one supplied by the caller.
        return getServer(request, mbean, new JsonFilter().newScope());
    }

    public static List<WorkResult<String, JSONObject>> getServers(HttpServletRequest request, JsonFilter filter) throws Exception {
        return getServers(request, filter, new WlsTargetFilter());
    }

    public static List<WorkResult<String, JSONObject>> getServers(HttpServletRequest request, JsonFilter filter, TargetFilter targetFilter) throws Exception {
        Collection<FetchServerWorker> workers = new ArrayList<>();

        // The filter is asked once; every visible server gets its own worker sharing the caller's
        // JsonFilter.
        for (ServerMBean mbean : targetFilter.getVisibleServers(request)) {
            workers.add(new FetchServerWorker(request, mbean, filter));
        }
        // Results are read only after doWork returns, so each worker's getResult is called once
        // its work is done.
        WorkManagerUtils.doWork(workers, request);

        List<WorkResult<String, JSONObject>> results = new ArrayList<>();
        // Iterating the ArrayList keeps the results in the order that getVisibleServers returned
        // the servers.
        for (FetchServerWorker worker : workers) {
            results.add(worker.getResult());
        }

        return results;
    }

    // the server
    public static ServerMBean getServerMBean(HttpServletRequest request, String name, TargetFilter targetFilter) throws Exception {
        // Linear search with exact, case-sensitive name matching; if two visible servers share a
        // name the first wins, and a hidden or unknown name yields null.
        for (ServerMBean server : targetFilter.getVisibleServers(request)) {
            if (server.getName().equals(name)) {
                return server;
            }
        }

        return null;
    }


    private static class FetchServerWorker extends FetchMBeanAsJsonWorker<ServerMBean> {
        protected FetchServerWorker(HttpServletRequest request, ServerMBean mbean, JsonFilter filter) {
            super(request, mbean, filter);
        }

        @Override
        public JSONObject doWork(String name) throws Exception {
            // Each worker opens a new scope from its own filter before building the server JSON.
            return getServer(getRequest(), getMBean(), filter().newScope());
        }
    }

    /**
     * Name is always present. State is added only if a lifecycle runtime exists. Without a
     * ServerRuntimeMBean the item stops after name and state; otherwise each metric is added only
     * when the scope includes it and its source can be read.
     */
    private static JSONObject getServer(HttpServletRequest request, ServerMBean mbean, JsonFilter.Scope filter) throws Exception {
        JSONObject item = new JSONObject();
        String name = mbean.getName();

        // name
        JsonUtil.put(item, "name", mbean.getName());

        // state - get it directly from the server life cycle runtime (omitted if there is none)
        if (filter.include("state")) {
            // State comes from the lifecycle runtime rather than the server runtime, so it can be
            // reported for a server that is not running.
            ServerLifeCycleRuntimeMBean serverLifeCycle = MBeanUtils.getServerLifeCycleRuntime(request, name);
            if (serverLifeCycle != null) {
                JsonUtil.put(item, "state", getServerState(serverLifeCycle.getState()));
            }
        }

        ServerRuntimeMBean serverRuntime = MBeanUtils.getServerRuntime(request, name);
        // No server runtime (for example a shut down server) leaves nothing to read for the
        // metrics below.
        if (serverRuntime == null) {
            return filter.trim(item);
        }

        // health - from the health state mbean - omitted if unknown
        if (filter.include("health")) {
            JSONObject health = HealthUtils.getHealth(MBeanUtils.getIntegratedHealthState(request, serverRuntime));
            if (health != null) {
                JsonUtil.put(item, "health", health);
            }
        }


        // jvmProcessorLoad - from java.lang:type=OperatingSystem
        // usedPhysicalMemory - from java.lang:type=OperatingSystem
        if (filter.include("jvmProcessorLoad") || filter.include("usedPhysicalMemory")) {
            try {
                JSONObject o = new JSONObject();
                // The OS MBean is addressed per server through the Location key, so the figures
                // belong to that server's JVM host.
                ObjectName osObjectName = new ObjectName("java.lang:type=OperatingSystem,Location=" + name);
                String[] attrs = {"processCpuLoad", "totalPhysicalMemorySize", "freePhysicalMemorySize"};
                MBeanUtils.fetchMBeanAttributes(request, o, osObjectName, attrs);

                if (filter.include("jvmProcessorLoad")) {
                    double load = o.getDouble("processCpuLoad");
                    // Example: a load of 0.237 becomes round(23.7) = 24; a negative reading such
                    // as -1.0 becomes -100 and is dropped by the check below.
                    int loadPercent = (int) Math.round(100 * load);
                    if (loadPercent >= 0) {
                        item.put("jvmProcessorLoad", loadPercent);
                    }
                }

                if (filter.include("usedPhysicalMemory")) {
                    long total = o.getLong("totalPhysicalMemorySize");
                    long free = o.getLong("freePhysicalMemorySize");
                    // Example: total 16000000000 and free 4000000000 give 12000000000 bytes used.
                    long used = total - free;
                    item.put("usedPhysicalMemory", used);
                }
            } catch (Throwable ignore) {
                // these metrics are optional; leave them out if they cannot be read
            }
        }

        // heapSizeCurrent - from the JVM runtime
        // heapFreeCurrent - from the JVM runtime
        // heapSizeMax - from the JVM runtime
        String[] properties = {"heapSizeCurrent", "heapFreeCurrent", "heapSizeMax"};
        // Fetched only when at least one of the three heap properties is wanted, and only if the
        // JVM runtime exists.
        if (filter.includeAny(properties)) {
            JVMRuntimeMBean jvmRuntime = serverRuntime.getJVMRuntime();
            if (jvmRuntime != null) {
                MBeanUtils.fetchProperties(request, filter, item, jvmRuntime, properties);
            }
        }

        // activeThreadCount - from the ThreadPoolRuntime
        if (filter.include("activeThreadCount")) {
            int activeThreadCount = getActiveThreadCount(request, serverRuntime);
            // The -1 from getActiveThreadCount means there is no thread pool runtime, so the
            // property is left out instead of reported as -1.
            if (activeThreadCount != -1) {
                item.put("activeThreadCount", activeThreadCount);
            }
        }

        // activeHttpSessionCount - calculated by adding up the activeHttpSessionCounts for all apps
        if (filter.include("activeHttpSessionCount")) {
            // Unlike the other metrics this one is always written when requested, even as 0 when
            // no applications report sessions.
            item.put("activeHttpSessionCount", getActiveHttpSessionCount(request, serverRuntime));
        }

        return filter.trim(item);
    }

    /**
     * Returns -1 when the server has no thread pool runtime; otherwise returns total minus idle
     * execute threads, for example 25 total and 20 idle give 5 active.
     */
    public static int getActiveThreadCount(HttpServletRequest request, ServerRuntimeMBean serverRuntime) throws Exception {
        ThreadPoolRuntimeMBean threadPoolRuntime = serverRuntime.getThreadPoolRuntime();
        if (threadPoolRuntime == null) {
            return -1;
        }
        JSONObject o = new JSONObject();
        MBeanUtils.fetchProperties(request, o, threadPoolRuntime,
                new String[]{"executeThreadTotalCount", "executeThreadIdleCount"});
        int total = o.getInt("executeThreadTotalCount");
        int idle = o.getInt("executeThreadIdleCount");
        int active = total - idle;

        return active;
    }

    /**
     * Sums per-application counts; a server with no application runtimes gives 0.
     */
    public static int getActiveHttpSessionCount(HttpServletRequest request, ServerRuntimeMBean serverRuntime) throws Exception {
        int count = 0;

        for (ApplicationRuntimeMBean appRuntime : serverRuntime.getApplicationRuntimes()) {
            count += ApplicationUtils.getActiveHttpSessionCount(request, appRuntime);
        }

        return count;
    }

    public static void waitForServerInStableState(HttpServletRequest request, String name) {
        try {
            // Deadline is 2 * 60 * 1000 = 120000 ms from now.
            long maxTime = System.currentTimeMillis() + (2 * 60 * 1000);

            while (System.currentTimeMillis() < maxTime) {
                // With a 2000 ms sleep between polls this checks about 60 times at most before the
                // deadline ends the loop.
                if (isServerInStableState(request, name)) {
                    return;
                }

                // Any exception here or in the state check, including an interrupted sleep, ends
                // the wait quietly, so callers cannot tell whether a stable state was reached.
                Thread.sleep(2000);
            }
        } catch (Throwable ignore) {
        }
    }

    private static boolean isServerInStableState(HttpServletRequest request, String name) throws Exception {
        // A missing lifecycle runtime counts as unstable, so polling continues until the deadline.
        String state = getServerState(request, name);
        if (state == null) return false;
        // Any of the transitional states means the server is still changing.
        if ("starting".equals(state) ||
            "suspending".equals(state) ||
            "force suspending".equals(state) ||
            "resuming".equals(state) ||
            "shutting down".equals(state) ||
            "force shutting down".equals(state)) return false;
        // A server reported "running" still counts as unstable until its ServerRuntimeMBean can be
        // fetched.
        if ("running".equals(state) && MBeanUtils.getServerRuntime(request, name) == null) return false;
        return true;
    }

    // get the server state
    // return null if server does not exist
    public static String getServerState(HttpServletRequest request, String name) throws Exception {
        // Returns null when no lifecycle runtime exists, which the operations treat as a server
        // that cannot be found.
        ServerLifeCycleRuntimeMBean mbean = MBeanUtils.getServerLifeCycleRuntime(request, name);
        return mbean != null ? getServerState(mbean.getState()) : null;
    }

    /**
     * Maps each upper-case lifecycle value to the model name listed in the table in
     * ServerOperationUtils; for example "FORCE_SHUTTING_DOWN" becomes "force shutting down".
     */
    public static String getServerState(String state) {
        if ("SHUTDOWN".equals(state)) return "shutdown";
        if ("STARTING".equals(state)) return "starting";
        if ("RUNNING".equals(state)) return "running";
        if ("STANDBY".equals(state)) return "standby";
        if ("ADMIN".equals(state)) return "admin";
        if ("SUSPENDING".equals(state)) return "suspending";
        if ("FORCE_SUSPENDING".equals(state)) return "force suspending";
        if ("RESUMING".equals(state)) return "resuming";
        if ("SHUTTING_DOWN".equals(state)) return "shutting down";
        if ("FORCE_SHUTTING_DOWN".equals(state)) return "force shutting down";
        if ("FAILED".equals(state)) return "failed";
        if ("UNKNOWN".equals(state)) return "unknown";
        if ("DISCOVERED".equals(state)) return "discovered";
        if ("FAILED_RESTARTING".equals(state)) return "failed restarting";
        if ("ACTIVATE_LATER".equals(state)) return "activate later";
        if ("FAILED_NOT_RESTARTABLE".equals(state)) return "failed not restartable";
        if ("FAILED_MIGRATABLE".equals(state)) return "failed migratable";
        // Any value not listed, including null, throws, so a new lifecycle state fails loudly
        // instead of mapping to a wrong name.
        throw new IllegalArgumentException("Unknown ServerLifeCycleRuntimeMBean.State value: " + state);
    }
}
