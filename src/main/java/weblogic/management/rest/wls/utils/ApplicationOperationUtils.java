/*
 * Starts, stops, deploys, undeploys, redeploys and updates applications through WebLogic
 * deployment MBeans, and reports each outcome as an OperationResult. Most operations follow one
 * sequence: find the configured deployment through a target filter, find its runtime MBean through
 * the domain runtime's deployment manager, narrow the configured targets to those the filter
 * shows, call the runtime operation with empty options, and build a job from the returned progress
 * object. Start and stop also check the current deployment state first. Lookups that return null
 * give a not-found result, and exceptions from the MBean operation are rethrown as bad-request
 * errors. Each overload without a filter delegates with a new WlsTargetFilter, and
 * deployApplication uses no filter.
 */
package weblogic.management.rest.wls.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.utils.ExceptionUtil;

import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.rest.utils.DeploymentUploadUtils;
import weblogic.management.rest.utils.DeploymentUtils;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.runtime.AppDeploymentRuntimeMBean;
import weblogic.management.runtime.DeploymentManagerMBean;
import weblogic.management.runtime.DeploymentProgressObjectMBean;
import weblogic.management.runtime.DeploymentTaskRuntimeMBean;

/**
 *
 * A collection of utils to perform start, stop, deploy operations on applications
 */
public class ApplicationOperationUtils {
    private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ApplicationOperationUtils.class);

    /**
     * Simple DTO for capturing results of application operations
     */
    public static class OperationResult {
        private String name;
        /**
         * The constructor is private, so only this utility class creates results, and each one
         * starts in the NotSet state.
         */
        private OperationResult(String name) {
            this.name = name;
        }
        
        public String getName() {
            return name;
        }

        /**
         * A result holds exactly one state at a time. Each setter overwrites it, and the getters
         * for job, task and incompatible state return null unless their matching state is set.
         */
        private enum OperationState {
            NotSet,
            NotFound,
            IncompatibleState,
            StartedJob
        }
        
        /**
         * Every operation below returns only after calling one setter, so a caller sees NotSet
         * only if an operation threw before completing.
         */
        private OperationState state = OperationState.NotSet;

        private JSONObject job;
        private DeploymentTaskRuntimeMBean task;

        String incompatibleState;

        /**
         * The job JSON is returned only in the StartedJob state; for not-found or incompatible
         * results this is null.
         */
        public JSONObject getJob() {
            return (state == OperationState.StartedJob) ? job : null;
        }

        /**
         * Stores the task and its job JSON together and switches to StartedJob. It returns this so
         * an operation can end with a single return result.setJob(...).
         */
        private OperationResult setJob(DeploymentTaskRuntimeMBean task, JSONObject job) {
            this.task = task;
            this.job = job;
            state = OperationState.StartedJob;
            return this;
        }

        private DeploymentTaskRuntimeMBean getTask() {
            return (state == OperationState.StartedJob) ? task : null;
        }

        public boolean isNotFound() {
            return state == OperationState.NotFound;
        }

        /**
         * Used whenever the configured deployment, its state or its runtime MBean lookup comes
         * back null.
         */
        private OperationResult setNotFound() {
            state = OperationState.NotFound;
            return this;
        }

        public boolean isIncompatibleState() {
            return (state == OperationState.IncompatibleState);
        }

        public String getIncompatibleState() {
            return (state == OperationState.IncompatibleState) ? incompatibleState : null;
        }

        /**
         * For example, starting an application whose state is "active" stores "active" here, and
         * no job is created.
         */
        private OperationResult setIncompatibleState(String val) {
            state = OperationState.IncompatibleState;
            incompatibleState = val;
            return this;
        }
    }

    /**
     * Starts an application on its visible targets.
     *
     * @param request a HttpServletRequest
     * @param name name of the application
     * @param detached if true the rest call simply initiates the job
     * @return the OperationResult with details of the result
     * @throws Exception thrown if there's a problem executing the operation
     */
    public static OperationResult start(HttpServletRequest request, String name, boolean detached)
        throws Exception {

        // Uses a new WlsTargetFilter for both the deployment lookup and the target narrowing.
        return start(request, name, detached, new WlsTargetFilter());
    }

    public static OperationResult start(HttpServletRequest request, String name,
                                        boolean detached, TargetFilter targetFilter)
        throws Exception {

        OperationResult result = new OperationResult(name);

        // The filter is passed into the lookup. A null result, whatever its cause, is reported to
        // the caller as not found.
        AppDeploymentMBean appDeployment = getAppDeploymentMBean(request, name, targetFilter);

        if (appDeployment == null) {
            return result.setNotFound();

        }
        // A null state from WlsDeploymentUtils is also reported as not found rather than as an
        // incompatible state.
        String state = WlsDeploymentUtils.getDeploymentState(request, appDeployment);

        if (state == null) {
            return result.setNotFound();
        }

        // Only "new", "failed", "prepared" and "admin" pass. For example, "active" returns
        // IncompatibleState("active") before any runtime MBean is touched.
        if (!isStartable(state)) {
            return result.setIncompatibleState(state);
        }

        // The runtime MBean is looked up by application name alone. If it is missing, the result
        // is not found even though the configuration exists.
        AppDeploymentRuntimeMBean appDeploymentRuntime = getAppDeploymentRuntimeMBean(request, name);

        if (appDeploymentRuntime == null) {
            return result.setNotFound();
        }

        // Prefilter targets based on permission to view them
        TargetMBean[] targets = DeploymentUtils.getTargets(appDeployment);
        targets = targetFilter.visibleTargets(request, targets);
        // Names come from the filtered array. For example, if an application targets three servers
        // and the filter shows two, only those two names are sent to start.
        String[] targetNames = DeploymentUtils.getTargetNames(targets);

        // No deployment options are ever set; the same holds for every operation in this class.
        Properties deploymentOptions = new Properties();
        DeploymentProgressObjectMBean progress;

        // Only exceptions from the MBean operation are converted by ExceptionUtil.badRequest and
        // thrown. Exceptions from the earlier lookups propagate unchanged.
        try {
            progress = appDeploymentRuntime.start(targetNames, deploymentOptions);
        } catch (Exception e) {
            throw ExceptionUtil.badRequest(e);
        }

        // The progress object is resolved to its task runtime MBean, and the job is built from
        // that task. Detached is passed on, matching the documented meaning that a detached call
        // only initiates the job.
        DeploymentTaskRuntimeMBean task = DeploymentJobUtils.getTaskRuntime(request, progress);

        return result.setJob(task, DeploymentJobUtils.getNewDeploymentJob(request, task, detached));
    }


    /**
     * Stops an application on its visible targets.
     *
     * @param request a HttpServletRequest
     * @param name name of the application
     * @param detached if true the rest call simply initiates the job
     * @return the OperationResult with details of the result
     * @throws Exception thrown if there's a problem executing the operation
     */
    public static OperationResult stop(HttpServletRequest request, String name, boolean detached)
        throws Exception {

        // Delegates with a new WlsTargetFilter, like the start overload.
        return stop(request, name, detached, new WlsTargetFilter());

    }

    public static OperationResult stop(HttpServletRequest request, String name,
                                       boolean detached, TargetFilter targetFilter)
        throws Exception {

        // Follows the same lookup, state check, target narrowing and job creation sequence as
        // start, but uses the stop state rule and the runtime stop call.
        OperationResult result = new OperationResult(name);

        AppDeploymentMBean appDeployment = getAppDeploymentMBean(request, name, targetFilter);

        if (appDeployment == null) {
            return result.setNotFound();
        }

        String state = WlsDeploymentUtils.getDeploymentState(request, appDeployment);

        if (state == null) {
            return result.setNotFound();
        }

        // Only "active" and "admin" pass. For example, "prepared" returns
        // IncompatibleState("prepared") and no job.
        if (!isStoppable(state)) {
            return result.setIncompatibleState(state);
        }

        AppDeploymentRuntimeMBean appDeploymentRuntimeMBean = getAppDeploymentRuntimeMBean(request, name);

        if (appDeploymentRuntimeMBean == null) {
            return result.setNotFound();
        }

        TargetMBean[] targets = DeploymentUtils.getTargets(appDeployment);
        targets = targetFilter.visibleTargets(request, targets);
        String[] targetNames = DeploymentUtils.getTargetNames(targets);

        Properties deploymentOptions = new Properties();
        DeploymentProgressObjectMBean progress;

        try {
            // The stop call receives the same filtered target names and empty options that start
            // would.
            progress = appDeploymentRuntimeMBean.stop(targetNames, deploymentOptions);
        } catch (Exception e) {
            throw ExceptionUtil.badRequest(e);
        }

        DeploymentTaskRuntimeMBean task = DeploymentJobUtils.getTaskRuntime(request, progress);

        return result.setJob(task, DeploymentJobUtils.getNewDeploymentJob(request, task, detached));

    }

    /**
     * Deploy an application by forwarding to the deployment manager.
     *
     * @param request a HttpServletRequest
     * @param name name of the application
     * @param deploymentPath path to the deployment on the server
     * @param planPath path to the plan on the server
     * @param planVersion version of the plan
     * @param detached if true the rest call simply initiates the job
     * @param targetNames array of target names
     * @return the OperationResult with details of the result
     * @throws Exception thrown if there's a problem executing the operation
     */
    public static OperationResult deployApplication(HttpServletRequest request,
                                                    String name, String deploymentPath,
                                                    String planPath, String planVersion, boolean detached,
                                                    String[] targetNames)
        throws Exception {

        // Unlike the other operations, there is no existence or state check and no target filter.
        // The targets are used exactly as the caller supplies them.
        OperationResult result = new OperationResult(name);

        DeploymentManagerMBean deploymentManager = getDeploymentManager(request);
        Properties deploymentOptions = new Properties();

        DeploymentProgressObjectMBean progress;
        try {
            // The name, archive path, caller's target names and plan path go straight to the
            // deployment manager, so an already-deployed name is left for the deployment manager
            // to handle.
            progress = deploymentManager.deploy(name, deploymentPath, targetNames,
                                                planPath, deploymentOptions);

        } catch (Exception e) {
            throw ExceptionUtil.badRequest(e);
        }

        DeploymentTaskRuntimeMBean task = DeploymentJobUtils.getTaskRuntime(request, progress);

        return result.setJob(task, DeploymentJobUtils.getNewDeploymentJob(request, task, detached));
    }

    public static OperationResult undeployApplication(HttpServletRequest request, String name,
                                                      boolean detached) throws Exception {
        // Delegates with a new WlsTargetFilter.
        return undeployApplication(request, name, detached, new WlsTargetFilter());
    }

    /**
     * Unlike start and stop, there is no state check: any state that has a configured deployment
     * and a runtime MBean proceeds to undeploy on the visible targets.
     */
    public static OperationResult undeployApplication(HttpServletRequest request, String name,
                                                      boolean detached, TargetFilter targetFilter)
        throws Exception {
        OperationResult result = new OperationResult(name);

        AppDeploymentMBean appDeployment = getAppDeploymentMBean(request, name, targetFilter);

        if (appDeployment == null) {
            return result.setNotFound();
        }

        AppDeploymentRuntimeMBean appDeploymentRuntimeMBean = getAppDeploymentRuntimeMBean(request, name);

        if (appDeploymentRuntimeMBean == null) {
            return result.setNotFound();
        }

        TargetMBean[] targets = DeploymentUtils.getTargets(appDeployment);
        targets = targetFilter.visibleTargets(request, targets);
        String[] targetNames = DeploymentUtils.getTargetNames(targets);

        Properties deploymentOptions = new Properties();
        DeploymentProgressObjectMBean progress;

        try {
            progress = appDeploymentRuntimeMBean.undeploy(targetNames, deploymentOptions);
        } catch (Exception e) {
            throw ExceptionUtil.badRequest(e);
        }

        DeploymentTaskRuntimeMBean task = DeploymentJobUtils.getTaskRuntime(request, progress);

        return result.setJob(task, DeploymentJobUtils.getNewDeploymentJob(request, task, detached));
    }

    public static OperationResult redeployApplication(HttpServletRequest request, String name, boolean detached)
        throws Exception {
        // Delegates with a new WlsTargetFilter.
        return redeployApplication(request, name, detached, new WlsTargetFilter());
    }

    public static OperationResult redeployApplication(HttpServletRequest request, String name,
                                                      boolean detached, TargetFilter targetFilter)
        throws Exception {
        OperationResult result = new OperationResult(name);

        AppDeploymentMBean appDeployment = getAppDeploymentMBean(request, name, targetFilter);

        if (appDeployment == null) {
            return result.setNotFound();
        }

        AppDeploymentRuntimeMBean appDeploymentRuntimeMBean = getAppDeploymentRuntimeMBean(request, name);

        if (appDeploymentRuntimeMBean == null) {
            return result.setNotFound();
        }

        TargetMBean[] targets = DeploymentUtils.getTargets(appDeployment);
        targets = targetFilter.visibleTargets(request, targets);
        String[] targetNames = DeploymentUtils.getTargetNames(targets);
        // The absolute plan path of the current configuration is reused, so the redeploy keeps the
        // plan the application already has.
        String plan = appDeployment.getAbsolutePlanPath();

        Properties deploymentOptions = new Properties();
        DeploymentProgressObjectMBean progress;

        try {
            // The runtime redeploy receives only the visible target names, the existing plan and
            // empty options.
            progress = appDeploymentRuntimeMBean.redeploy(targetNames, plan, deploymentOptions);
        } catch (Exception e) {
            throw ExceptionUtil.badRequest(e);
        }

        DeploymentTaskRuntimeMBean task = DeploymentJobUtils.getTaskRuntime(request, progress);

        return result.setJob(task, DeploymentJobUtils.getNewDeploymentJob(request, task, detached));
    }

    public static OperationResult redeployApplicationWithUpload(
            HttpServletRequest request, String name,
            InputStream depInputStream, String depFileName,
            InputStream planInputStream, String planFileName,
            String archiveVersion, String planVersion, boolean detached)
        throws Exception {
        // Delegates with a new WlsTargetFilter; the filter affects only the existence lookup in
        // the full overload.
        return redeployApplicationWithUpload(request, name, depInputStream, depFileName,
                                             planInputStream, planFileName, archiveVersion, planVersion,
                                             detached, new WlsTargetFilter());
    }


    public static OperationResult redeployApplicationWithUpload(
            HttpServletRequest request, String name,
            InputStream depInputStream, String depFileName,
            InputStream planInputStream, String planFileName,
            String archiveVersion, String planVersion, boolean detached,
            TargetFilter targetFilter)
        throws Exception {

        // Replaces an application with newly uploaded files: it validates the upload, records the
        // targets, undeploys, writes the archive and plan into an upload directory, then deploys.
        // The returned result is the one from deployApplication.
        OperationResult result = new OperationResult(name);

        AppDeploymentMBean appDeployment = getAppDeploymentMBean(request, name, targetFilter);

        if (appDeployment == null) {
            return result.setNotFound();
        }

        // Runs before the undeploy below, so if it throws, the existing deployment has not been
        // touched.
        DeploymentUploadUtils.validateUploadable(request, depInputStream);

        List<String> targetList = new ArrayList<>();

        // The target names are taken from every configured target and are not narrowed by the
        // filter. They are captured before the undeploy so the new deployment goes to the same
        // configured targets.
        for (TargetMBean target : appDeployment.getTargets()) {
            targetList.add(target.getName());
        }

        // Redeploy with upload is done as an undeploy followed by a deploy
        undeployApplication(request, name, false);

        // The upload directory is derived from the admin server upload directory, the application
        // name, and the archive and plan versions, so different versions map to separate
        // directories.
        String appUploadDir = DeploymentUploadUtils.getAppUploadDir(
                MBeanUtils.getAdminServerUploadDirectory(request),
                name, archiveVersion, planVersion);

        // The returned server-side paths of the written archive and plan become the deploy paths
        // below.
        String appPath = DeploymentUploadUtils.uploadApplication(request, appUploadDir,
                                                                 depFileName, depInputStream);
        String planPath = DeploymentUploadUtils.uploadPlan(request, appUploadDir,
                                                           planFileName, planInputStream);

        // The deploy gets the uploaded paths and the targets captured before the undeploy. Its
        // result, not the undeploy's, is returned.
        return deployApplication(request, name, appPath, planPath, planVersion,
                                 detached, targetList.toArray(new String[0]));
    }

    public static OperationResult updateApplication(HttpServletRequest request, String name,
                                                    boolean detached)
        throws Exception {
        // Delegates with a new WlsTargetFilter.
        return updateApplication(request, name, detached, new WlsTargetFilter());
    }

    public static OperationResult updateApplication(HttpServletRequest request, String name,
                                                    boolean detached, TargetFilter targetFilter)
        throws Exception {
        // Follows the same sequence as redeploy, with no state check and the existing absolute
        // plan path, but calls the runtime update operation instead.
        OperationResult result = new OperationResult(name);

        AppDeploymentMBean appDeployment = getAppDeploymentMBean(request, name, targetFilter);

        if (appDeployment == null) {
            return result.setNotFound();
        }

        AppDeploymentRuntimeMBean appDeploymentRuntimeMBean = getAppDeploymentRuntimeMBean(request, name);

        if (appDeploymentRuntimeMBean == null) {
            return result.setNotFound();
        }

        TargetMBean[] targets = DeploymentUtils.getTargets(appDeployment);
        targets = targetFilter.visibleTargets(request, targets);
        String[] targetNames = DeploymentUtils.getTargetNames(targets);
        String plan = appDeployment.getAbsolutePlanPath();

        Properties deploymentOptions = new Properties();
        DeploymentProgressObjectMBean progress;

        try {
            // The update receives the visible target names, the existing plan path and empty
            // options.
            progress = appDeploymentRuntimeMBean.update(targetNames, plan, deploymentOptions);
        } catch (Exception e) {
            throw ExceptionUtil.badRequest(e);
        }

        DeploymentTaskRuntimeMBean task = DeploymentJobUtils.getTaskRuntime(request, progress);

        return result.setJob(task, DeploymentJobUtils.getNewDeploymentJob(request, task, detached));
    }

    /**
     * Looks the runtime MBean up again on every call, through a fresh deployment manager lookup;
     * nothing is cached.
     */
    private static AppDeploymentRuntimeMBean getAppDeploymentRuntimeMBean(HttpServletRequest request, String name)
        throws Exception {

        return getDeploymentManager(request).lookupAppDeploymentRuntime(name);

    }

    /**
     * The deployment manager comes from the domain runtime resolved for this request.
     */
    private static DeploymentManagerMBean getDeploymentManager(HttpServletRequest request)
        throws Exception {
        return MBeanUtils.getDomainRuntime(request).getDeploymentManager();
    }

    /**
     * Returns true only for "new", "failed", "prepared" or "admin". The literal comes first in
     * each comparison, so a null state gives false instead of throwing.
     */
    private static boolean isStartable(String state) {
        if (!("new".equals(state) || "failed".equals(state)
                || "prepared".equals(state) || "admin".equals(state))) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only for "active" or "admin", so "admin" is the one state that both start and
     * stop accept.
     */
    private static boolean isStoppable(String state) {
        if (!("active".equals(state)) && !("admin".equals(state))) {
            return false;
        }
        return true;
    }

    /**
     * Forwards to ApplicationUtils so that every operation resolves the configured deployment with
     * the same filter-aware lookup.
     */
    private static AppDeploymentMBean getAppDeploymentMBean(
            HttpServletRequest request, String name, TargetFilter targetFilter)
        throws Exception
    {
        return ApplicationUtils.getAppDeploymentMBean(request, name, targetFilter);
    }

}
