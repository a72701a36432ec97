/*
 * Runs lifecycle operations on a named server for a REST request and reports the outcome as an
 * OperationResult. The operations are start, shutdown, restart, suspend and resume. Each one finds
 * the server through a TargetFilter, reads its model state from ServerUtils and checks that state
 * against an allowed set. It then asks the server's ServerLifeCycleRuntimeMBean for a task and
 * wraps that task in a job JSON. When not detached, the call blocks until ServerUtils reports a
 * stable state or its two-minute wait ends. Restart chains a graceful shutdown into a start; in
 * detached mode a background worker waits for the shutdown task and then starts the server.
 */
package weblogic.management.rest.wls.utils;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.debug.DebugLogger;

import weblogic.management.configuration.ServerMBean;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.runtime.ServerLifeCycleRuntimeMBean;
import weblogic.management.runtime.ServerLifeCycleTaskRuntimeMBean;

public class ServerOperationUtils {
    /**
     * Shared by the restart worker's debug helpers, which check isDebugEnabled before building any
     * message.
     */
    private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ServerOperationUtils.class);

    /**
     * Tagged result: the state field selects which of job, task or incompatibleState has meaning.
     * The getters return null for fields that do not belong to the current state. The setters
     * return this, so an operation can end with a single return result.setX(...).
     */
    public static class OperationResult {
        private String name; // name of the server on which the operation was invoked

        private OperationResult(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }


        private static enum OperationState {
            NotSet,
            NotFound,
            IncompatibleState,
            StartedJob
        }

        /**
         * Every result returned by the operations below has left NotSet, because each return path
         * calls setNotFound, setIncompatibleState or setJob first.
         */
        private OperationState state = OperationState.NotSet;

        private JSONObject job;
        private ServerLifeCycleTaskRuntimeMBean task;
        String incompatibleState;

        public JSONObject getJob() {
            // Null for NotFound and IncompatibleState results; restart uses this null to hand a
            // rejected shutdown result straight back to the caller.
            return state == OperationState.StartedJob ? job : null;
        }

        private OperationResult setJob(ServerLifeCycleTaskRuntimeMBean task, JSONObject job) {
            this.task = task;
            this.job = job;
            state = OperationState.StartedJob;
            return this;
        }

        /**
         * Private because only restart needs the raw task, which it passes to the detached worker
         * so the worker can wait on it.
         */
        private ServerLifeCycleTaskRuntimeMBean getTask() {
            return state == OperationState.StartedJob ? task : null;
        }

        public boolean isNotFound() {
            return state == OperationState.NotFound;
        }

        private OperationResult setNotFound() {
            state = OperationState.NotFound;
            return this;
        }

        public boolean isIncompatibleState() {
            return state == OperationState.IncompatibleState;
        }

        public String getIncompatibleState() {
            return state == OperationState.IncompatibleState ? incompatibleState : null;
        }

        private OperationResult setIncompatibleState(String val) {
            state = OperationState.IncompatibleState;
            incompatibleState = val;
            return this;
        }
    }

    /**
     * Uses a new WlsTargetFilter to decide which servers can be seen.
     */
    public static OperationResult start(HttpServletRequest request, String name, boolean detached) throws Exception {
        return start(request, name, detached, new WlsTargetFilter());
    }

    /**
     * A name that the filter hides, or one with no lifecycle runtime, gives NotFound. A visible
     * server in a state outside isStartable gives IncompatibleState carrying that model state; for
     * example "running" gives IncompatibleState("running").
     */
    public static OperationResult start(HttpServletRequest request, String name, boolean detached, TargetFilter targetFilter) throws Exception {
        OperationResult result = new OperationResult(name);

        ServerMBean mbean = ServerUtils.getServerMBean(request, name, targetFilter);
        if (mbean == null) {
            return result.setNotFound();
        }

        // Null here means there is no lifecycle runtime for the name, so the server is reported as
        // not found even though its configuration was visible.
        String state = ServerUtils.getServerState(request, name);
        if (state == null) {
            return result.setNotFound();
        }

        if (!isStartable(state)) {
            return result.setIncompatibleState(state);
        }

        ServerLifeCycleTaskRuntimeMBean task = MBeanUtils.getServerLifeCycleRuntime(request, name).start();
        // The detached flag goes to the job builder as well, so a detached job and a waited-for
        // job are built differently.
        result.setJob(task, ServerJobUtils.getNewServerJob(request, task, detached));

        if (!detached) {
            // Blocks for up to two minutes; the result is returned whatever state the server
            // settles in, and the job was built before this wait.
            ServerUtils.waitForServerInStableState(request, name);
        }

        return result;
    }

    public static OperationResult shutdown(HttpServletRequest request, String name, boolean detached, boolean force) throws Exception {
        return shutdown(request, name, detached, force, new WlsTargetFilter());
    }

    /**
     * Checks visibility and state exactly as start does, but accepts only running, standby and
     * admin servers.
     */
    public static OperationResult shutdown(HttpServletRequest request, String name, boolean detached, boolean force, TargetFilter targetFilter) throws Exception {
        OperationResult result = new OperationResult(name);

        ServerMBean mbean = ServerUtils.getServerMBean(request, name, targetFilter);
        if (mbean == null) {
            return result.setNotFound();
        }

        String state = ServerUtils.getServerState(request, name);
        if (state == null) {
            return result.setNotFound();
        }

        if (!isShutdownable(state)) {
            return result.setIncompatibleState(state);
        }

        ServerLifeCycleRuntimeMBean lc = MBeanUtils.getServerLifeCycleRuntime(request, name);
        ServerLifeCycleTaskRuntimeMBean task;
        if (force) {
            // Force skips the graceful path, so the configured timeout and session flag are not
            // used.
            task = lc.forceShutdown();
        } else {
            // The graceful timeout and the ignore-sessions flag come from the server's
            // configuration MBean, not from the request.
            task = lc.shutdown(mbean.getGracefulShutdownTimeout(), mbean.isIgnoreSessionsDuringShutdown());
        }
        result.setJob(task, ServerJobUtils.getNewServerJob(request, task, detached));

        if (!detached) {
            ServerUtils.waitForServerInStableState(request, name);
        }

        return result;
    }

    public static OperationResult restart(HttpServletRequest request, String name, boolean detached) throws Exception {
        return restart(request, name, detached, new WlsTargetFilter());
    }

    /**
     * Shuts the server down gracefully if it is up, then starts it; a server that is not up is
     * simply started.
     */
    public static OperationResult restart(HttpServletRequest request, String name, boolean detached, TargetFilter targetFilter) throws Exception {
        OperationResult result = new OperationResult(name);

        ServerMBean mbean = ServerUtils.getServerMBean(request, name, targetFilter);
        if (mbean == null) {
            return result.setNotFound();
        }

        String state = ServerUtils.getServerState(request, name);
        if (state == null) {
            return result.setNotFound();
        }

        // Only running, standby and admin lead to a shutdown first. Any other state goes straight
        // to start, which may reject it; for example "failed" gives IncompatibleState("failed").
        if (isShutdownable(state)) {
            // Passes force=false, so a restart always uses the graceful shutdown path; the same
            // detached flag means a non-detached shutdown has already waited for a stable state.
            OperationResult shutdownResult = shutdown(request, name, detached, false, targetFilter);
            JSONObject job = shutdownResult.getJob();
            // No job means the shutdown call returned NotFound or IncompatibleState, for example
            // because the state changed between the two reads, so that reason is passed back
            // unchanged.
            if (job == null) {
                return shutdownResult;
            }
            // A detached job carries only its id, and its shutdown is still in progress.
            String status = ServerJobUtils.isDetached(job) ? "in progress" : job.getString("status");
            // A failed shutdown ends the restart; start is not attempted.
            if ("failed".equals(status)) {
                return shutdownResult;
            }
            if ("in progress".equals(status)) {
                if (detached) {
                    // start the server in the background once the shutdown job finishes
                    DetachedRestartServerWorker worker = new DetachedRestartServerWorker(
                            request, name, shutdownResult.getTask(), targetFilter);
                    // The worker keeps the request and the shutdown task and uses them after this
                    // method has returned the shutdown result.
                    WorkManagerUtils.doDetachedWork(worker, request);
                    return shutdownResult;
                } else {
                    // shutdown should have waited until completion
                    return shutdownResult;
                }
            }
            // successful
        }

        // Reached when the server was not shutdownable or the shutdown job reported a status other
        // than "failed" or "in progress". The server is looked up through the same target filter.
        return start(request, name, detached, targetFilter);
    }

    /**
     * Suspend is allowed only from "running"; there is no overload that supplies a default filter.
     */
    public static OperationResult suspend(HttpServletRequest request, String name, boolean detached, TargetFilter targetFilter) throws Exception {
        OperationResult result = new OperationResult(name);

        ServerMBean mbean = ServerUtils.getServerMBean(request, name, targetFilter);
        if (mbean == null) {
            return result.setNotFound();
        }

        String state = ServerUtils.getServerState(request, name);
        if (state == null) {
            return result.setNotFound();
        }

        if (!isSuspendable(state)) {
            return result.setIncompatibleState(state);
        }

        ServerLifeCycleTaskRuntimeMBean task = MBeanUtils.getServerLifeCycleRuntime(request, name).suspend();
        result.setJob(task, ServerJobUtils.getNewServerJob(request, task, detached));

        if (!detached) {
            ServerUtils.waitForServerInStableState(request, name);
        }

        return result;
    }

    /**
     * Resume is allowed only from "standby" or "admin", the states that suspend leads to.
     */
    public static OperationResult resume(HttpServletRequest request, String name, boolean detached, TargetFilter targetFilter) throws Exception {
        OperationResult result = new OperationResult(name);

        ServerMBean mbean = ServerUtils.getServerMBean(request, name, targetFilter);
        if (mbean == null) {
            return result.setNotFound();
        }

        String state = ServerUtils.getServerState(request, name);
        if (state == null) {
            return result.setNotFound();
        }

        if (!isResumable(state)) {
            return result.setIncompatibleState(state);
        }

        ServerLifeCycleTaskRuntimeMBean task = MBeanUtils.getServerLifeCycleRuntime(request, name).resume();
        result.setJob(task, ServerJobUtils.getNewServerJob(request, task, detached));

        if (!detached) {
            ServerUtils.waitForServerInStableState(request, name);
        }

        return result;
    }


    /**
     * Runs on a work manager thread and finishes a detached restart. It waits for the shutdown
     * task and, only if that job is "completed", starts the server and waits. Results go only to
     * the debug log; nothing is reported back to the client.
     */
    private static class DetachedRestartServerWorker implements Runnable {
        private HttpServletRequest request;
        private String name;
        private ServerLifeCycleTaskRuntimeMBean shutdownTask;
        private TargetFilter targetFilter;
        private String debugPrefix;

        private DetachedRestartServerWorker(
                HttpServletRequest request,
                String name,
                ServerLifeCycleTaskRuntimeMBean shutdownTask,
                TargetFilter targetFilter) {
            this.request = request;
            this.name = name;
            this.shutdownTask = shutdownTask;
            this.targetFilter = targetFilter;
            // Built once so every debug line names the server.
            debugPrefix = "DetachedRestartServerWorker(server=" + this.name + ").run ";
        }

        @Override
        public void run() {
            try {
                // Blocks on the shutdown task through ServerJobUtils; a null job stops the worker
                // before any start.
                JSONObject shutdownJob = ServerJobUtils.wait(request, shutdownTask);
                if (shutdownJob == null) {
                    debug("null shutdown job");
                    return;
                }
                // Any status other than "completed" stops the worker, so a shutdown that ends in
                // failure never leads to a start.
                if (!completed(shutdownJob)) {
                    debug("shutdown job failed " + shutdownJob);
                    return;
                }

                // Passes detached=false, so this background thread also waits up to two minutes
                // for a stable state.
                OperationResult result = ServerOperationUtils.start(request, name, false, targetFilter);
                if (result.isNotFound()) {
                    debug("start: not found");
                    return;
                }
                if (result.isIncompatibleState()) {
                    debug("start: incompatible state " + result.getIncompatibleState());
                    return;
                }

                JSONObject startJob = result.getJob();
                if (startJob == null) {
                    debug("null start job");
                    return;
                }
                // A completed start job is the only path that ends without a failure message.
                if (completed(startJob)) {
                    // nothing further to do
                    return;
                }

                debug("start job failed " + startJob);
            } catch (Throwable t) {
                // Catching Throwable keeps every error inside the background thread; it shows up
                // only when debug logging is on.
                debug("exception", t);
            }
        }

        private boolean completed(JSONObject job) throws Exception {
            // Jettison's getString throws when "status" is absent; that exception reaches the
            // catch in run.
            return "completed".equals(job.getString("status"));
        }

        private void debug(String msg) {
            if (DEBUG.isDebugEnabled()) {
                DEBUG.debug(debugPrefix + msg);
            }
        }

        private void debug(String msg, Throwable t) {
            if (DEBUG.isDebugEnabled()) {
                DEBUG.debug(debugPrefix + msg, t);
            }
        }
    }


    // Runtime State Models
    //
    // Runtime States	Model States
    // --------------   ------------
    //
    // Inexistent	    null
    //
    // UNKNOWN	        unknown
    // FAILED	        failed
    // SHUTDOWN	        shutdown
    // STARTING	        starting
    // RUNNING          running
    // SUSPENDING       suspending
    // FORCE_SUSPENDING	force suspending
    // STANDBY	        standby
    // ADMIN	        admin
    // RESUMING	        resuming
    // SHUTTING_DOWN	shutting down
    // FORCE_SHUTTING_DOWN  force shutting down
    // DISCOVERED       discovered
    // FAILED_RESTARTING    failed restarting
    // FAILED_NOT_RESTARTABLE   failed not restartable
    // FAILED_MIGRATABLE    failed migratable
    // ACTIVATE_LATER   activate later
    //
    // other            IllegalArgumentException

    private static boolean isStartable(String state) {
        // Start is allowed from six model states, including "starting"; every other state, and
        // null, returns false.
        if (!("starting".equals(state) ||
              "shutdown".equals(state) ||
              "activate later".equals(state) ||
              "failed migratable".equals(state) ||
              "failed not restartable".equals(state) ||
              "unknown".equals(state))) return false;
        return true;
    }

    /**
     * Running, standby and admin are the only states from which shutdown, and the shutdown half of
     * restart, may run.
     */
    private static boolean isShutdownable(String state) {
        if (!("running".equals(state) ||
              "standby".equals(state) ||
              "admin".equals(state))) return false;
        return true;
    }

    private static boolean isSuspendable(String state) {
        // Null or any state other than "running" returns false.
        if ("running".equals(state)) return true;
        return false;
    }

    private static boolean isResumable(String state) {
        // Standby and admin are the only resumable states; null returns false.
        if (!("standby".equals(state) ||
              "admin".equals(state))) return false;
        return true;
    }
}
