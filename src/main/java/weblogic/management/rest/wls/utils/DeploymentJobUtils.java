/*
 * Turns deployment task runtime beans from the domain runtime's deployer runtime into JSON job
 * objects, and answers status questions about those objects. Single lookups and the full listing
 * both drop tasks that the TargetFilter hides, and use WlsTargetFilter when no filter is given.
 * The listing builds one worker per visible task, runs them through WorkManagerUtils, and returns
 * their results in task order. Each job is built by reading a fixed set of bean properties,
 * replacing the numeric state and task codes with words, reshaping the targets, and trimming
 * through a JsonFilter scope. New jobs are either returned at once with only their id, or polled
 * until they stop running.
 */
package weblogic.management.rest.wls.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.deploy.TargetStatus;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.utils.Worker;
import weblogic.management.runtime.DeploymentProgressObjectMBean;
import weblogic.management.runtime.DeploymentTaskRuntimeMBean;
import weblogic.management.runtime.DomainRuntimeMBean;

public class DeploymentJobUtils {

    // Looks up the deployment task runtime for a progress object; null if it cannot be found.
    public static DeploymentTaskRuntimeMBean getTaskRuntime(HttpServletRequest request, DeploymentProgressObjectMBean progressObject) {
        // A null progress object and any exception from the domain runtime lookup or the query
        // both give null. The task is found by the progress object's id, so callers must handle a
        // null task.
        if (progressObject != null) {
            try {
                DomainRuntimeMBean domainRuntime = MBeanUtils.getDomainRuntime(request);
                return domainRuntime.getDeployerRuntime().query(progressObject.getId());
            } catch (Exception ex) {
                return null;
            }
        }

        return null;
    }

    public static JSONObject getDeploymentJob(HttpServletRequest request, String id) throws Exception {
        return getDeploymentJob(request, id, new WlsTargetFilter());
    }

    /**
     * Returns null both when no task has this id and when the filter hides it, so a caller cannot
     * tell the two cases apart. Otherwise the full job is built, not the id-only form.
     */
    public static JSONObject getDeploymentJob(HttpServletRequest request, String id, TargetFilter targetFilter) throws Exception {
        DomainRuntimeMBean domainRuntime = MBeanUtils.getDomainRuntime(request);
        DeploymentTaskRuntimeMBean mbean = domainRuntime.getDeployerRuntime().query(id);
        if (mbean == null) {
            return null;
        }
        // Filter out jobs that this user cannot see.
        if (!targetFilter.isVisible(request, mbean)) {
            return null;
        }

        return getDeploymentJob(request, mbean, false);
    }

    public static List<WorkResult<String, JSONObject>> getDeploymentJobs(HttpServletRequest request, JsonFilter filter) throws Exception {
        return getDeploymentJobs(request, new WlsTargetFilter(), filter);
    }

    /**
     * Tasks the filter hides get no worker at all, so they are missing from the result rather than
     * listed as empty entries.
     */
    public static List<WorkResult<String, JSONObject>> getDeploymentJobs(HttpServletRequest request, TargetFilter targetFilter, JsonFilter filter) throws Exception {
        Collection<FetchDeploymentJobWorker> workers = new ArrayList<>();
        DomainRuntimeMBean domainRuntime = MBeanUtils.getDomainRuntime(request);
        for (DeploymentTaskRuntimeMBean mbean : domainRuntime.getDeployerRuntime().getDeploymentTaskRuntimes()) {
            // Only build a worker for this task if the user can see it.
            if (targetFilter.isVisible(request, mbean)) {
                workers.add(new FetchDeploymentJobWorker(request, mbean, filter));
            }
        }

        // Results are read from each worker only after doWork returns. Each worker is keyed by its
        // task id, so each entry pairs that id with the JSON built for the task.
        WorkManagerUtils.doWork(workers, null);
        List<WorkResult<String, JSONObject>> result = new ArrayList<>();
        for (FetchDeploymentJobWorker worker : workers) {
            result.add(worker.getResult());
        }

        return result;
    }

    public static JSONObject getNewDeploymentJob(HttpServletRequest request, DeploymentTaskRuntimeMBean task, boolean detached) throws Exception {
        // When detached is true, the job carries only its id and is returned without waiting. When
        // it is false, the call blocks in wait and returns the full job with its status.
        if (detached) {
            return getDeploymentJob(request, task, true);
        } else {
            return wait(request, task);
        }
    }

    public static JSONObject wait(HttpServletRequest request, DeploymentTaskRuntimeMBean task) throws Exception {
        // Wait at most 5 minutes for the deployment to finish, polling every 2 seconds.
        long maxTime = System.currentTimeMillis() + 300000L;
        // The loop ends early once the task stops running or becomes pending activation. After
        // 300000 ms it gives up and returns the job in whatever state the task is in. For example,
        // a task still running after five minutes comes back with status "in progress" and no
        // endTime.
        while (System.currentTimeMillis() < maxTime) {
            // Pending activation ends the wait even while the task still reports itself as
            // running.
            if (task.isRunning() && !task.isPendingActivation()) {
                Thread.sleep(2000L);
            } else {
                break;
            }
        }

        // The full form is built here, so the returned job always has a status and isDetached
        // reads it as not detached.
        return getDeploymentJob(request, task, false);
    }

    /**
     * Determines if the deployment operation was sent asynchronously.
     * 
     * @param job the job as JSON
     * @return whether the deployment is in a detached state.
     */
    public static boolean isDetached(JSONObject job) {
        // Detached jobs only carry their id, so they have no status field.
        return (getJobStatus(job) == null);
    }

    public static boolean isRunning(JSONObject job) {
        String status = getJobStatus(job);
        // "initialized" counts as running, so a job that has not started yet still reads as
        // running. A "failed" job makes both isRunning and isCompleted return false.
        if ("in progress".equals(status) || "initialized".equals(status)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCompleted(JSONObject job) {
        String status = getJobStatus(job);
        // "deferred" counts as completed alongside "completed".
        if ("completed".equals(status) || "deferred".equals(status)) {
            return true;
        } else {
            return false;
        }
    }

    private static String getJobStatus(JSONObject job) {
        // Gives null when the job has no status key, which is the case for the id-only form built
        // with idOnly set.
        return JsonUtil.getString(job, "status", null);
    }

    /**
     * Renders one task as a job for the parallel listing; the rendering work happens in doWork,
     * not in the constructor.
     */
    private static class FetchDeploymentJobWorker extends Worker<String, JSONObject> {
        private DeploymentTaskRuntimeMBean mbean;
        private JsonFilter filter;

        protected FetchDeploymentJobWorker(HttpServletRequest request, DeploymentTaskRuntimeMBean mbean, JsonFilter filter) {
            // The task id becomes this worker's name and later the key of its WorkResult.
            super(request, mbean.getId());
            this.mbean = mbean;
            this.filter = filter;
        }

        @Override
        public JSONObject doWork(String name) throws Exception {
            // Each worker takes its own scope from the shared JsonFilter, so trimming in one
            // worker does not share a scope with another.
            return getDeploymentJob(getRequest(), mbean, false, filter.newScope());
        }
    }

    private static JSONObject getDeploymentJob(HttpServletRequest request, DeploymentTaskRuntimeMBean mbean, boolean idOnly) throws Exception {
        // With no filter given, the scope of a fresh JsonFilter does the trimming.
        return getDeploymentJob(request, mbean, idOnly, new JsonFilter().newScope());
    }

    private static JSONObject getDeploymentJob(HttpServletRequest request, DeploymentTaskRuntimeMBean mbean, boolean idOnly, JsonFilter.Scope filter) throws Exception {
        JSONObject item = new JSONObject();

        // The id-only form has no type or status, and isDetached treats that missing status as
        // detached.
        if (idOnly) {
            MBeanUtils.fetchProperties(request, item, mbean, new String[]{"id"});
            return item;
        }

        // type
        JsonUtil.put(item, "type", "deployment");

        // Fetch properties
        MBeanUtils.fetchProperties(request, item, mbean, new String[]{"name", "description", "beginTime", "endTime", "id", "state", "task", "applicationName", "targets"});

        // status
        JsonUtil.put(item, "status", getDeploymentJobStatus(item.getInt("state")));
        // The raw state code is removed once its status word is stored. An unknown code has
        // already thrown IllegalArgumentException, so no job is returned for it. The same happens
        // with task and operation just below.
        item.remove("state");

        // operation
        JsonUtil.put(item, "operation", getDeploymentJobOperation(item.getInt("task")));
        item.remove("task");

        // Omit endTime if it is still in progress.
        long endTime = item.getLong("endTime");
        // A non-positive endTime, such as 0 while the task is still running, removes the key
        // instead of exposing a placeholder time.
        if (endTime <= 0) {
            item.remove("endTime");
        }

        Exception error = mbean.getError();
        if (error != null) {
            // Only the localized message of the bean's error reaches the JSON, not the exception
            // itself.
            JsonUtil.put(item, "error", error.getLocalizedMessage());
        }

        // deploymentName
        JsonUtil.put(item, "deploymentName", item.getString("applicationName"));
        // The applicationName property is published under the key deploymentName.
        item.remove("applicationName");

        // targets
        if (!item.isNull("targets")) {
            JSONArray targets = new JSONArray();
            JSONArray jTargets = item.getJSONArray("targets");
            for (int i = 0; i < jTargets.length(); i++) {
                // The cast expects the fetched targets array to hold TargetStatus objects; any
                // other element type throws ClassCastException. Each element is rebuilt as an
                // object with name, status, type and errors.
                TargetStatus target = (TargetStatus) jTargets.get(i);
                targets.put(getDeploymentJobTarget(target));
            }
            JsonUtil.put(item, "targets", targets);
        } else {
            // A null targets value is dropped, not kept as a JSON null.
            item.remove("targets");
        }

        // Trimming comes last, after every rename, so filter field names must match output keys
        // such as deploymentName, status and operation, not the bean property names.
        return filter.trim(item);
    }

    private static JSONObject getDeploymentJobTarget(TargetStatus target) {
        JSONObject item = new JSONObject();

        // name
        JsonUtil.put(item, "name", target.getTarget());

        // status
        JsonUtil.put(item, "status", getDeploymentJobTargetStatus(target.getState()));

        // type
        JsonUtil.put(item, "type", getDeploymentJobTargetType(target.getTargetType()));

        // errors
        JSONArray errors = new JSONArray();
        Exception[] messages = target.getMessages();
        // Null messages give an empty errors array, so every target object carries an errors key.
        if (messages != null) {
            for (Exception message : messages) {
                errors.put(message.getLocalizedMessage());
            }
        }
        JsonUtil.put(item, "errors", errors);

        return item;
    }

    private static String getDeploymentJobStatus(int state) {
        // These words match the ones isRunning and isCompleted compare against; any unmapped state
        // code throws.
        if (DeploymentTaskRuntimeMBean.STATE_INITIALIZED == state) {
            return "initialized";
        } else if (DeploymentTaskRuntimeMBean.STATE_RUNNING == state) {
            return "in progress";
        } else if (DeploymentTaskRuntimeMBean.STATE_COMPLETED == state) {
            return "completed";
        } else if (DeploymentTaskRuntimeMBean.STATE_FAILED == state) {
            return "failed";
        } else if (DeploymentTaskRuntimeMBean.STATE_DEFERRED == state) {
            return "deferred";
        } else {
            throw new IllegalArgumentException("Unknown DeploymentTaskRuntimeMBean.State value: " + state);
        }
    }

    private static String getDeploymentJobOperation(int task) {
        if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_ACTIVATE == task) {
            return "activate";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_PREPARE == task) {
            return "prepare";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_DEACTIVATE == task) {
            return "deactivate";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_REMOVE == task) {
            return "remove";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_UNPREPARE == task) {
            return "unprepare";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_DISTRIBUTE == task) {
            return "distribute";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_START == task) {
            return "start";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_STOP == task) {
            return "stop";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_DEPLOY == task) {
            return "deploy";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_UPDATE == task) {
            return "update";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_REDEPLOY == task) {
            return "redeploy";
        } else if (DeploymentTaskRuntimeMBean.DEPLOYER_TASK_UNDEPLOY == task) {
            return "undeploy";
        } else {
            throw new IllegalArgumentException("Unknown DeploymentTaskRuntimeMBean.Task value: " + task);
        }
    }

    private static String getDeploymentJobTargetStatus(int state) {
        // STATE_SUCCESS maps to "completed" to match the job-level word, while "unavailable"
        // exists only at target level.
        if (TargetStatus.STATE_INIT == state) {
            return "initialized";
        } else if (TargetStatus.STATE_IN_PROGRESS == state) {
            return "in progress";
        } else if (TargetStatus.STATE_SUCCESS == state) {
            return "completed";
        } else if (TargetStatus.STATE_FAILED == state) {
            return "failed";
        } else if (TargetStatus.STATE_UNAVAILABLE == state) {
            return "unavailable";
        } else {
            throw new IllegalArgumentException("Unknown TargetStatus.State value: " + state);
        }
    }

    private static String getDeploymentJobTargetType(int type) {
        // Type codes 0 through 5 map to target kinds; any value outside that range throws
        // IllegalArgumentException.
        if (0 == type) {
            return "unknown";
        } else if (1 == type) {
            return "server";
        } else if (2 == type) {
            return "cluster";
        } else if (3 == type) {
            return "JMS server";
        } else if (4 == type) {
            return "virtual host";
        } else if (5 == type) {
            return "SAF agent";
        } else {
            throw new IllegalArgumentException("Unknown TargetStatus.Type value: " + type);
        }
    }

}
