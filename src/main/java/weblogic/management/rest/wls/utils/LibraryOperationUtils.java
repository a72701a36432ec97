/*
 * Starts library deploy, undeploy and redeploy operations through the domain runtime's deployment
 * manager and reports each outcome in an OperationResult. Undeploy and redeploy need both the
 * library's configuration bean and its library deployment runtime, returning a not-found result if
 * either is missing, and they act only on the targets a TargetFilter leaves visible. Each started
 * operation's progress object is resolved to its task runtime and turned into a job through
 * DeploymentJobUtils, returned at once or after waiting depending on detached. Exceptions from the
 * deployment calls are rethrown as bad-request errors. Redeploy with upload records the current
 * targets, undeploys and waits, stores the uploaded file, then deploys from the stored path to
 * those targets.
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

import weblogic.management.configuration.LibraryMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.rest.utils.DeploymentUploadUtils;
import weblogic.management.rest.utils.DeploymentUtils;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.runtime.DeploymentManagerMBean;
import weblogic.management.runtime.DeploymentProgressObjectMBean;
import weblogic.management.runtime.DeploymentTaskRuntimeMBean;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.LibDeploymentRuntimeMBean;

/**
 * Performs Library Operations.
 */
public class LibraryOperationUtils {

    private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ApplicationOperationUtils.class);

    /**
     * Holds one of four states. Each setter switches the state and returns the same object, so an
     * operation can return it directly. The job, task and incompatible-state getters return null
     * unless the state matches.
     */
    public static class OperationResult {
        private String name;

        private OperationResult(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        private enum OperationState {
            NotSet, NotFound, IncompatibleState, StartedJob
        };
        /**
         * NotSet stays until a setter runs, so a fresh result reports neither not found, an
         * incompatible state, nor a started job.
         */
        private OperationState state = OperationState.NotSet;

        // Holds the JSON representation of a job, if one was started.
        private JSONObject job;
        // Holds the Task bean of the job being sent back.
        private DeploymentTaskRuntimeMBean task;
        // Holds the incompatible state that prevented any operation from being performed.
        String incompatibleState;

        public JSONObject getJob() {
            return (state == OperationState.StartedJob ? job : null);
        }

        private OperationResult setJob(DeploymentTaskRuntimeMBean task, JSONObject job) {
            this.task = task;
            this.job = job;
            // The state becomes StartedJob whatever task and job are passed, including a null
            // task.
            this.state = OperationState.StartedJob;
            return this;
        }

        private DeploymentTaskRuntimeMBean getTask() {
            return (state == OperationState.StartedJob ? task : null);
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
            return (state == OperationState.IncompatibleState ? incompatibleState : null);
        }

        private OperationResult setIncompatibleState(String val) {
            state = OperationState.IncompatibleState;
            this.incompatibleState = val;
            return this;
        }

    }

    /**
     * The deployment is marked as a library through the "library" option. Targets are passed by
     * name as given, and detached decides whether the job comes back at once or after waiting.
     */
    public static OperationResult deployLibrary(HttpServletRequest request, String name, String deploymentPath, boolean detached, String[] targetNames) throws Exception {
        OperationResult result = new OperationResult(name);

        DeploymentManagerMBean deploymentManager = getDeploymentManager(request);
        Properties deploymentOptions = new Properties();
        deploymentOptions.setProperty("library", "true");
        DeploymentProgressObjectMBean progress;
        try {
            progress = deploymentManager.deploy(name, deploymentPath, targetNames, null, deploymentOptions);
        } catch (Exception ex) {
            // Any failure from deploy becomes a bad-request error, so no job is created or
            // returned.
            throw ExceptionUtil.badRequest(ex);
        }

        // getTaskRuntime swallows lookup failures and may return null here.
        DeploymentTaskRuntimeMBean task = DeploymentJobUtils.getTaskRuntime(request, progress);
        return result.setJob(task, DeploymentJobUtils.getNewDeploymentJob(request, task, detached));
    }

    public static OperationResult undeployLibrary(HttpServletRequest request, String name, boolean detached) throws Exception {
        return undeployLibrary(request, name, detached, new WlsTargetFilter());
    }

    public static OperationResult undeployLibrary(HttpServletRequest request, String name, boolean detached, TargetFilter targetFilter) throws Exception {
        OperationResult result = new OperationResult(name);

        // Both lookups are needed: one bean supplies the configured targets and the other runs the
        // undeploy. Missing either gives the same not-found result.
        LibraryMBean library = getLibraryMBean(request, name);
        if (library == null) {
            return result.setNotFound();
        }

        LibDeploymentRuntimeMBean libDeploymentRuntime = getLibDeploymentRuntime(request, name);
        if (libDeploymentRuntime == null) {
            return result.setNotFound();
        }

        // Only undeploy from the targets visible through the targetFilter.
        TargetMBean[] targets = DeploymentUtils.getTargets(library);
        targets = targetFilter.visibleTargets(request, targets);
        String[] targetNames = DeploymentUtils.getTargetNames(targets);
        Properties deploymentOptions = new Properties();
        DeploymentProgressObjectMBean progress;
        try {
            // The options are empty, and only the filtered target names decide where the library
            // is removed.
            progress = libDeploymentRuntime.undeploy(targetNames, deploymentOptions);
        } catch (Exception e) {
            // Failures are reported as a bad request.
            throw ExceptionUtil.badRequest(e);
        }

        // Get the new job
        DeploymentTaskRuntimeMBean task = DeploymentJobUtils.getTaskRuntime(request, progress);
        // The returned job is built from the task, with the id-only form when detached is set.
        return result.setJob(task, DeploymentJobUtils.getNewDeploymentJob(request, task, detached));

    }

    public static OperationResult redeployLibrary(HttpServletRequest request, String name, boolean detached) throws Exception {
        return redeployLibrary(request, name, detached, new WlsTargetFilter());
    }

    public static OperationResult redeployLibrary(HttpServletRequest request, String name, boolean detached, TargetFilter targetFilter) throws Exception {
        OperationResult result = new OperationResult(name);

        // Find the library
        LibraryMBean library = getLibraryMBean(request, name);
        if (library == null) {
            return result.setNotFound();
        }

        // As with undeploy, the deployment runtime must exist or the result is not found, even
        // when the configuration bean exists.
        LibDeploymentRuntimeMBean libDeploymentRuntime = getLibDeploymentRuntime(request, name);
        if (libDeploymentRuntime == null) {
            return result.setNotFound();
        }

        // Only redeploy to the targets visible through the targetFilter.
        TargetMBean[] targets = DeploymentUtils.getTargets(library);
        targets = targetFilter.visibleTargets(request, targets);
        String[] targetNames = DeploymentUtils.getTargetNames(targets);
        Properties deploymentOptions = new Properties();
        DeploymentProgressObjectMBean progress;
        try {
            // Redeploys to the filtered target names, with an empty options set.
            progress = libDeploymentRuntime.redeploy(targetNames, deploymentOptions);
        } catch (Exception e) {
            // Failures are reported as a bad request.
            throw ExceptionUtil.badRequest(e);
        }

        // Get the new job
        DeploymentTaskRuntimeMBean task = DeploymentJobUtils.getTaskRuntime(request, progress);
        return result.setJob(task, DeploymentJobUtils.getNewDeploymentJob(request, task, detached));

    }

    public static OperationResult redeployLibraryWithUpload(HttpServletRequest request, String name, InputStream inputStream, String fileName, boolean detached) throws Exception {
        // 1- Find Library by name
        // 2- Validate the upload and get the previous targets
        // 3- Undeploy the library
        // 4- Upload the file and deploy the library again

        OperationResult result = new OperationResult(name);

        LibraryMBean library = getLibraryMBean(request, name);
        // Only the configuration bean is checked here; a missing deployment runtime is found
        // later, inside the undeploy call.
        if (library == null) {
            return result.setNotFound();
        }

        // 2 - Validate the upload
        DeploymentUploadUtils.validateUploadable(request, inputStream);

        // get Targets
        List<String> targetList = new ArrayList<>();
        // Targets are read from the configuration bean before the undeploy, with no TargetFilter
        // applied. The new deployment therefore goes to every configured target, while the
        // undeploy uses WlsTargetFilter and waits for its job to finish.
        for (TargetMBean target : library.getTargets()) {
            targetList.add(target.getName());
        }

        // Undeploy previous library file
        undeployLibrary(request, name, false);

        // upload file
        String libUploadDir = DeploymentUploadUtils.getLibUploadDir(MBeanUtils.getAdminServerUploadDirectory(request), name);
        // The uploaded file is stored in a directory built from the admin server's upload
        // directory and the library name. The stored path then becomes the deployment path for the
        // new deploy.
        String libPath = DeploymentUploadUtils.uploadLibrary(request, libUploadDir, fileName, inputStream);

        // deploy
        return deployLibrary(request, name, libPath, detached, targetList.toArray(new String[0]));
    }

    private static LibDeploymentRuntimeMBean getLibDeploymentRuntime(HttpServletRequest request, String name) throws Exception {
        // Callers treat a null from this lookup as not found.
        return getDeploymentManager(request).lookupLibDeploymentRuntime(name);
    }

    private static DeploymentManagerMBean getDeploymentManager(HttpServletRequest request) throws Exception {
        DomainRuntimeMBean domainRuntime = MBeanUtils.getDomainRuntime(request);
        return domainRuntime.getDeploymentManager();
    }

    private static LibraryMBean getLibraryMBean(HttpServletRequest request, String name) throws Exception {
        // Uses the same name lookup as LibraryUtils, so both classes agree on which library a name
        // refers to.
        return LibraryUtils.getLibraryMBean(request, name);
    }



}
