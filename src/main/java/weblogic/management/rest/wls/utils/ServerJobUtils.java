/*
 * Presents server life-cycle tasks as REST "server jobs" in JSON, identified by ids of the form
 * "serverName:taskName". A lookup by id splits the id, checks through the TargetFilter that the
 * server is visible, then scans that server's life-cycle runtime for a task with the matching
 * name. Listing builds one worker per visible server, runs them through WorkManagerUtils.doWork,
 * then gathers the per-server results. Both paths end in one private serializer, which reads a
 * fixed set of task properties and maps raw status and operation strings to REST wording.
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
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.utils.Worker;
import weblogic.management.runtime.ServerLifeCycleRuntimeMBean;
import weblogic.management.runtime.ServerLifeCycleTaskRuntimeMBean;

public class ServerJobUtils {
	
    /**
     * Any job JSON without a status, such as the id-only form returned for detached jobs, counts
     * as detached.
     */
    public static boolean isDetached ( JSONObject job ) { return getJobStatus( job ) == null; }
    public static boolean isRunning  ( JSONObject job ) { return "in progress".equals(  getJobStatus( job ) ); }
    public static boolean isCompleted( JSONObject job ) { return "completed".equals(  getJobStatus( job ) ); }

    private static String getJobStatus( JSONObject job ) {
        return JsonUtil.getString(job, "status", null );
    }

    public static JSONObject getServerJob(HttpServletRequest request, String id, boolean waitForCompletion) throws Exception 
	{
        return getServerJob( request, id, waitForCompletion, new WlsTargetFilter() );
    }

    public static JSONObject getServerJob(HttpServletRequest request, String id,
                                          boolean waitForCompletion, TargetFilter targetFilter) throws Exception
    {
        // A malformed id throws IllegalArgumentException here, before any lookup; "ms1:task5"
        // gives server "ms1".
        String serverName = getServerNameFromJobId(id);
        ServerMBean server = ServerUtils.getServerMBean(request, serverName, targetFilter);
        // An unknown or hidden server yields null rather than an error, as does a missing
        // life-cycle runtime or task below.
        if (server == null) 
		{
            return null;
        }
        ServerLifeCycleRuntimeMBean serverLifeCycle =
                MBeanUtils.getServerLifeCycleRuntime(request, serverName);
        if (serverLifeCycle == null) 
		{
            return null;
        }
        String jobName = getJobNameFromJobId(id);
        // Task names are compared exactly, and the first match is returned.
        for (ServerLifeCycleTaskRuntimeMBean task : serverLifeCycle.getTasks()) 
		{
            if (task.getName().equals(jobName)) 
			{
                // Waiting blocks the caller for up to five minutes in wait.
                if (waitForCompletion)
                {
                    return wait(request, task);
                }
                return getServerJob(request, task, false);
            }
        }
        return null;
    }

	/**
	 * Get the {@link ServerLifeCycleTaskRuntimeMBean}s (asynchronous ServerJobs) of all visible servers
	 *   serialized as JSON, with one {@link WorkResult} per server.
	 * @param request Http request
	 * @param filter JsonFilter to determine which fields to include.
	 * @returns the list of per-server results, each holding that server's jobs
	 */
    public static List<WorkResult<String, List<JSONObject>>> getServerJobs(HttpServletRequest request,
                                                                           JsonFilter filter)
        throws Exception
    {
        return getServerJobs(request, new WlsTargetFilter(), filter);
    }

    public static List<WorkResult<String, List<JSONObject>>> getServerJobs(HttpServletRequest request,
                                                                           TargetFilter targetFilter,
                                                                           JsonFilter filter)
        throws Exception
    {
        // Workers are kept so that each one's result can be read after doWork returns, giving one
        // WorkResult per visible server in iteration order.
        Collection<FetchServerJobsWorker> workers = new ArrayList<FetchServerJobsWorker>();
        for (ServerMBean mbean : targetFilter.getVisibleServers(request))
        {
            workers.add(new FetchServerJobsWorker(request, mbean.getName(), filter));
        }
        WorkManagerUtils.doWork(workers, null);
        List<WorkResult<String, List<JSONObject>>> result = new ArrayList<WorkResult<String, List<JSONObject>>>();
        for (FetchServerJobsWorker worker : workers)
        {
            result.add(worker.getResult());
        }
        return result;
    }
    
    /**
     * Lists one server's tasks; a server with no life-cycle runtime yields an empty list instead
     * of an error.
     */
    private static class FetchServerJobsWorker extends Worker<String, List<JSONObject>>
    {
        private JsonFilter filter;

        protected FetchServerJobsWorker(HttpServletRequest request, String name, JsonFilter filter)
        {
            super(request, name);
            this.filter = filter;
        }
        
        @Override
        public List<JSONObject> doWork(String name) throws Exception
        {
            List<JSONObject> jobs = new ArrayList<JSONObject>();
            ServerLifeCycleRuntimeMBean serverLifeCycle =
                    MBeanUtils.getServerLifeCycleRuntime(getRequest(), name);
            if (serverLifeCycle != null)
            {
                for (ServerLifeCycleTaskRuntimeMBean task : serverLifeCycle.getTasks())
                {
                    // Each job is trimmed with its own new scope of the shared filter.
                    jobs.add(ServerJobUtils.getServerJob(getRequest(), task, false, filter.newScope()));
                }
            }
            return jobs;
        }
    }

    /**
     * Get a {@link JSONObject} describing a new ServerJob (which may have completed already).
     * @param request The REST request
     * @param task The {@link ServerLifeCycleTaskRuntimeMBean} task.
     * @param detached true if the job should be detached.
     * @returns The job id only if detached, otherwise the job after waiting for the task.
     */
    public static JSONObject getNewServerJob(HttpServletRequest request, ServerLifeCycleTaskRuntimeMBean task, boolean detached) throws Exception 
	{
        // A detached job returns only its id, for example {"id":"ms1:task5"}, so the client can
        // look the job up later.
        if (detached)
        {
            return getServerJob(request, task, true);
        }
        return wait(request, task); // blocks until the task is complete or the wait times out.

    }

    public static JSONObject wait(HttpServletRequest request, ServerLifeCycleTaskRuntimeMBean task) throws Exception {
        // The deadline is 5*60*1000 = 300000 ms; polling every 2000 ms allows about 150 checks,
        // and a task still running at the deadline is returned with status "in progress".
        long maxTime = System.currentTimeMillis() + 5*60*1000; // 5 minutes
        while ( System.currentTimeMillis() < maxTime && task.isRunning() )
        {
            Thread.sleep(2000);
        }
        return getServerJob(request, task, false);
    }

    //
    // Private methods
    //

    private static JSONObject getServerJob(HttpServletRequest request,
                                           ServerLifeCycleTaskRuntimeMBean mbean,
                                           boolean idOnly) throws Exception
    {
        // Uses an unrestricted default filter scope, so no fields are trimmed away.
        return getServerJob(request, mbean, idOnly, new JsonFilter().newScope());
    }

    private static JSONObject getServerJob(HttpServletRequest request, ServerLifeCycleTaskRuntimeMBean mbean,
                                          boolean idOnly, JsonFilter.Scope filter) throws Exception
    {
        JSONObject item = new JSONObject();
        ObjectName oname = MBeanUtils.getObjectName(mbean);
        // The task name and server name come from the ObjectName's key properties rather than from
        // MBean attributes; they form the job id.
        String name = oname.getKeyProperty("Name");
        String serverName = oname.getKeyProperty("ServerLifeCycleRuntime");
        JsonUtil.put(item, "id", getServerJobId(serverName ,name) );
        // The id-only form skips every property fetch, including the status mapping that can
        // throw.
        if (idOnly)
        {
            return item;
        }

        JsonUtil.put( item, "type", "server" );
        JsonUtil.put(item, "name", name);
        JsonUtil.put(item, "serverName", serverName);
        // The raw values fetched here are partly overwritten below: status and operation are
        // replaced with REST wording.
        MBeanUtils.fetchProperties( request, item, mbean, new String [] { "status", "description", "beginTime", "endTime", "operation" }  );
        JsonUtil.put( item, "status", getServerJobStatus(item.getString("status")) );
        // An endTime of zero or less means the task has not ended, so the key is removed rather
        // than reported.
        long endTime = item.getLong("endTime");
        if (endTime <= 0) 
		{
            item.remove("endTime"); // not set
        }
        JsonUtil.put( item, "operation", getServerJobOperation(item.getString("operation")) );

		// The error text appears only when the task recorded an exception.
		Exception error = mbean.getError();
		if ( error != null )
		{
			JsonUtil.put(item, "error", error.getLocalizedMessage());
		}
		
        // Trimming comes last, so the filter sees every field set above.
        return filter.trim( item );
    }
	
    /**
     * Maps "TASK IN PROGRESS", "TASK COMPLETED" and "FAILED" to the lower-case wording that
     * isRunning and isCompleted test for.
     */
    private static String getServerJobStatus( String val )
    {
        if ("TASK IN PROGRESS".equals(val)) {
            return "in progress";
        }
        if ("TASK COMPLETED".equals(val)) {
            return "completed";
        }
        if ("FAILED".equals(val)) {
            return "failed";
        }
        // Any other status aborts serialization of the whole job, and of a listing that includes
        // it.
        throw new IllegalArgumentException( "Unknown ServerLifeCycleTask.Status value: " + val );
    }

    /**
     * Most operations keep their name; others get spaced wording, for example "forceShutdown"
     * becomes "force shutdown" and "suspendWithTimeout" becomes "suspending".
     */
    private static String getServerJobOperation( String val )
    {
        if ("start".equals(val)) {
            return "start";
        }
        if ("shutdown".equals(val)) {
            return "shutdown";
        }
        if ("startInStandby".equals(val)) {
            return "start in standby";
        }
        if ("resume".equals(val)) {
            return "resume";
        }
        if ("forceShutdown".equals(val)) {
            return "force shutdown";
        }
        if ("suspendWithTimeout".equals(val)) {
            return "suspending";
        }
        if ("forceSuspend".equals(val)) {
            return "force suspend";
        }
        throw new IllegalArgumentException( "Unknown ServerLifeCycleTask.Operation value: " + val );
    }

    /**
     * Since parsing splits at the first colon, a server name must not contain ":", while a task
     * name may.
     */
    private static String getServerJobId(String serverName, String taskName)
    {
        return serverName + ":" + taskName;
    }
    
    private static String getServerNameFromJobId(String jobId) throws Exception {
        return jobId.substring(0, getDelimiterIndex(jobId));
    }

    private static String getJobNameFromJobId(String jobId) throws Exception {
        return jobId.substring(getDelimiterIndex(jobId)+1, jobId.length());
    }

    private static int getDelimiterIndex(String jobId) throws Exception {
        int idx  = jobId.indexOf(":");
        // idx > 0 requires a non-empty server part, and idx < length - 2 requires at least two
        // characters after the colon: "ms1:ab" (length 6, idx 3 < 4) passes, while "ms1:a" (idx 3,
        // not < 3) throws.
        if (idx > 0 && idx < jobId.length() - 2) 
		{
            return idx;
        }
        throw new IllegalArgumentException("Invalid job id '" + jobId + "'");
    }
}
