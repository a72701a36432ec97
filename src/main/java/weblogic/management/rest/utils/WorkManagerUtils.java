/*
 * Runs batches of Runnable tasks for REST management requests, either one after another on the
 * caller's thread or through a shared commonj work manager. getWorkManager looks up the J2EE work
 * manager named "WlsManagementDelegatedRequestWorkManager" for the current application and module
 * once. On every call it resets that work manager's minimum-threads constraint from the RESTful
 * management services MBean. Each scheduled task is wrapped in WorkContainer, which takes request
 * context through its RestWork base before the task runs. Two system properties serve debugging:
 * "debugSerial" picks serial execution in the timeout overload, and "debugLatency" adds a sleep
 * before each task; Exceptions are logged at debug level rather than passed to callers.
 */
package weblogic.management.rest.utils;

import commonj.work.WorkItem;
import commonj.work.WorkManager;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.glassfish.admin.rest.debug.DebugLogger;

import weblogic.application.ApplicationAccess;
import weblogic.management.configuration.RestfulManagementServicesMBean;
import weblogic.management.provider.ManagementService;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;
import weblogic.work.WorkManagerHelper;
import weblogic.work.j2ee.J2EEWorkManager;

public class WorkManagerUtils {
    /**
     * Kernel identity used by getRestfulManagementServicesMBean to read the domain configuration
     * through ManagementService runtime access.
     */
    private static final AuthenticatedSubject kernelId = (AuthenticatedSubject)AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction());
    private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(WorkManagerUtils.class);

    /**
     * Cached after the first lookup and then shared by every caller in this class.
     */
    private static J2EEWorkManager WORK_MANAGER = null;

    private static WorkManager getWorkManager() {
        try {
            // Read before the cache check, so the constraint below reflects the current MBean
            // value even when the cached work manager is reused.
            int minThreads = getRestfulManagementServicesMBean().getDelegatedRequestMinThreads();
            if (WORK_MANAGER == null) {
                ApplicationAccess aa = ApplicationAccess.getApplicationAccess();
                WORK_MANAGER = (J2EEWorkManager)J2EEWorkManager.get(aa.getCurrentApplicationId(), aa.getCurrentModuleName(), "WlsManagementDelegatedRequestWorkManager");
            }
            WorkManagerHelper.updateMinThreadsConstraint(WORK_MANAGER, minThreads);
            return WORK_MANAGER;
        }
        catch (Throwable t) {
            // Any non-runtime Throwable, Errors included, is wrapped, so callers only have to
            // catch RuntimeException.
            throw t instanceof RuntimeException ? (RuntimeException)t : new RuntimeException(t);
        }
    }

    /**
     * Schedules the task and returns at once; the WorkItem from schedule is dropped, so there is
     * nothing to wait on afterwards.
     */
    public static void doDetachedWork(Runnable r, HttpServletRequest request) {
        try {
            getWorkManager().schedule(new WorkContainer(r, request));
        }
        catch (Exception e) { handleException("doDetachedWork() exception", e); }
    }

    public static void doWork(Collection<? extends Runnable> workList, HttpServletRequest request) {
        // A timeout of 0 makes a concurrent run wait without limit; serial or concurrent is then
        // chosen by the "debugSerial" property.
        doWork(workList, request, 0);
    }

    public static void doWork(Collection<? extends Runnable> workList, HttpServletRequest request, int timeout) {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // if it is unset, work runs concurrently.
        doWork(workList, request, timeout, Boolean.getBoolean("debugSerial"));
    }

    public static void doWork(Collection<? extends Runnable> workList, HttpServletRequest request, boolean serial) {
        // On the concurrent path this overload always waits without a time limit.
        doWork(workList, request, 0, serial);
    }

    public static RestfulManagementServicesMBean getRestfulManagementServicesMBean() {
        return ManagementService.getRuntimeAccess(kernelId).getDomain().getRestfulManagementServices();
    }

    private static void doWork(Collection<? extends Runnable> workList, HttpServletRequest request, int timeout, boolean serial) {
        if (workList.size() < 0) return;
        if (serial) { 
            // Serial tasks run directly on the caller's thread without WorkContainer, so no
            // request context is applied and no timeout applies.
            doWorkSerially(workList, request); 
        }
        else { 
            doWorkConcurrently(workList, request, timeout); 
        }
    }

    private static void doWorkSerially(Collection<? extends Runnable> workList, HttpServletRequest request) {
        // Tasks run in the collection's iteration order; a task's Exception is logged and the loop
        // moves on to the next task.
        for (Runnable work : workList) {
            try {
                doLatency();
                work.run();
            }
            catch (Exception e) { handleException("doWorkSerially() exception", e); }
        }
    }

    /**
     * All items are scheduled before any waiting, so they can run at once. If scheduling fails
     * partway, the items already scheduled are still awaited. An interrupted wait keeps the
     * thread's interrupt status; every exception is logged, and callers read which results are done.
     */
    private static void doWorkConcurrently(Collection<? extends Runnable> workList, HttpServletRequest request, int timeout) {
        List<WorkContainer> workContainers = new ArrayList<WorkContainer>();
        List<WorkItem> workItems = new ArrayList<WorkItem>();
        try {
            try {
                for (Runnable work : workList) {
                    WorkContainer workContainer = new WorkContainer(work, request);
                    workContainers.add(workContainer);
                    // The container is recorded before scheduling; each getWorkManager call here
                    // also refreshes the minimum-threads constraint.
                    workItems.add(getWorkManager().schedule(workContainer));
                }
            } finally {
                // a timeout of 0 means wait without limit
                long wmTimeout = (timeout == 0) ? Long.MAX_VALUE : timeout;
                getWorkManager().waitForAll(workItems, wmTimeout);
            }
        }
        catch (InterruptedException e) {
            // The wait ends early on interrupt, and some items may still be running when this
            // method returns.
            Thread.currentThread().interrupt();
            handleException("doWorkConcurrently() interrupted", e);
        }
        catch (Exception e) { handleException("doWorkConcurrently() exception", e); }
    }

    /**
     * Adapts a plain Runnable to RestWork, so it runs on a work-manager thread with context taken
     * from the originating request.
     */
    private static class WorkContainer extends RestWork {
        Runnable work;

        WorkContainer(Runnable work, HttpServletRequest request) {
            // Request state is captured here, on the scheduling thread, and applied later on the
            // worker thread by setThreadContext.
            init(request);
            this.work = work;
        }

        public void run() {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            try {
                // Context is set before the optional delay and the task, and the thread's own
                // loader is restored after. Exceptions are logged only; Errors are not caught here.
                setThreadContext();
                doLatency();
                work.run();
            }
            catch (Exception e) { handleException("WorkContainer.run() exception", e); }
            finally { Thread.currentThread().setContextClassLoader(classLoader); }
        }

        private Runnable getWork() { return work; }
    }

    // optional debug delay, in milliseconds, taken from the "debugLatency" system property
    private static void doLatency() throws Exception {
        // Long.getLong yields null when the property is unset or not a number, which means no
        // delay; for example, -DdebugLatency=500 sleeps 500 ms before each task.
        Long latency = Long.getLong("debugLatency");
        if (latency != null) Thread.currentThread().sleep(latency);
    }

    private static void handleException(String msg, Exception e) {
        // With debug logging off, the exception is silently dropped.
        if (DEBUG.isDebugEnabled()) DEBUG.debug(msg, e);
    }
}
