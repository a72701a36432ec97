/*
 * Builds the JSON summaries of deployments that this REST layer returns, and inspects archives,
 * paths and uploads before they are deployed. getDeployments creates one FetchDeploymentWorker per
 * application and per library, then runs them all through WorkManagerUtils. Each worker calls back
 * into getDeployment with its own filter scope, so the workers share no mutable state. inspect
 * classifies a path on disk as a library or an application and asks the domain's deployment
 * manager for a name it will accept. uploadFile streams an upload into a directory, and
 * getActiveHttpSessionCount totals open sessions across an application's web modules.
 */
package weblogic.management.rest.wls.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.ExceptionUtil;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.application.utils.ApplicationVersionUtils;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.LibraryMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.rest.utils.DeploymentUtils;
import weblogic.management.rest.utils.FetchMBeanAsJsonWorker;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.runtime.ApplicationRuntimeMBean;
import weblogic.management.runtime.ComponentRuntimeMBean;
import weblogic.management.runtime.DeploymentManagerMBean;
import weblogic.management.runtime.WebAppComponentRuntimeMBean;

public class WlsDeploymentUtils {
    /**
     * The name, display name and source path are always written; state, type and targets depend on
     * the filters. The result then passes through the scope's trim, so the caller sees only the
     * fields it selected.
     */
    public static JSONObject getDeployment(
            HttpServletRequest request,
            AppDeploymentMBean mbean,
            JsonFilter.Scope filter,
            TargetFilter targetFilter
    ) throws Exception {
        JSONObject item = new JSONObject();

        JsonUtil.put(item, "name", mbean.getName());

        JsonUtil.put(item, "displayName", DeploymentUtils.getDeploymentName(request, mbean));

        JsonUtil.put(item, "deploymentPath", mbean.getSourcePath());

        // The aggregated state costs a runtime lookup, so it is only fetched when the scope asks
        // for it. The raw constant, such as "STATE_ACTIVE", is then mapped to its short form,
        // "active".
        if (filter.include("state")) {
            JsonUtil.put(item, "state", getDeploymentState(DeploymentUtils.getAggregatedState(request, mbean)));
        }

        // Any LibraryMBean is reported as "library"; every other deployment MBean is reported as
        // "application".
        if (mbean instanceof LibraryMBean) {
            JsonUtil.put(item, "type", "library");
        } else {
            JsonUtil.put(item, "type", "application");
        }

        // Targets are written as a plain array of names. When the target filter turns this off,
        // the "targets" key is left out entirely rather than set to an empty array.
        if (targetFilter.includeTargets(request)) {
            JSONArray targets = new JSONArray();
            for (TargetMBean target : mbean.getTargets()) {
                targets.put(target.getName());
            }
            JsonUtil.put(item, "targets", targets);
        }

        return filter.trim(item);
    }

    public static List<WorkResult<String, JSONObject>> getDeployments(
            HttpServletRequest request,
            JsonFilter filter
    ) throws Exception {
        // With the default WlsTargetFilter, every target is listed and application visibility is
        // decided by DeploymentUtils.isVisible.
        return getDeployments(request, filter, new WlsTargetFilter());
    }

    public static List<WorkResult<String, JSONObject>> getDeployments(
            HttpServletRequest request,
            JsonFilter filter,
            TargetFilter targetFilter
    ) throws Exception {
        Collection<FetchDeploymentWorker> workers = new ArrayList<FetchDeploymentWorker>();

        // add the applications and modules
        for (AppDeploymentMBean mbean : ApplicationUtils.getAppDeploymentMBeans(request, targetFilter)) {
            // Applications come pre-filtered by the target filter. The same filter also travels
            // with each worker so that getDeployment can decide whether to list targets.
            workers.add(new FetchDeploymentWorker(request, mbean, filter, targetFilter));
        }

        // add the libraries
        for (AppDeploymentMBean mbean : LibraryUtils.getLibraryMBeans(request)) {
            // The library list is fetched without the target filter; the filter is passed to the
            // worker only for target output.
            workers.add(new FetchDeploymentWorker(request, mbean, filter, targetFilter));
        }

        // This must finish before the loop below reads any results, because each worker's result
        // is filled in by this call.
        WorkManagerUtils.doWork(workers, request);

        List<WorkResult<String, JSONObject>> results = new ArrayList<WorkResult<String, JSONObject>>();
        // The results keep the order in which workers were added: applications first, then
        // libraries. A worker that threw still contributes its WorkResult, so callers must check
        // each result.
        for (FetchDeploymentWorker worker : workers) {
            results.add(worker.getResult());
        }

        return results;
    }

    /**
     * The caller gets null when the path does not exist and a JSON description otherwise. An
     * application root is replaced by the app and plan found inside it, and a library version id
     * takes precedence over a manifest version.
     */
    public static JSONObject inspect(
            HttpServletRequest request,
            String deploymentPath,
            String planPath
    ) throws Exception {
        JSONObject item = new JSONObject();

        File baseFile = new File(deploymentPath);
        if (!baseFile.exists()) {
            // Callers must handle null here; no empty object is returned.
            return null;
        }

        // "unknown" remains the type when neither an application root, a library version nor a
        // manifest version is found.
        JsonUtil.put(item, "deploymentType", "unknown");

        // if the base file is an application root, look inside it for the app and plan
        if (DeploymentUtils.isApplicationRoot(baseFile)) {
            // Both paths are overwritten here, so any plan path the caller passed in is ignored
            // for an application root.
            deploymentPath = DeploymentUtils.findAppInRoot(baseFile);
            planPath = DeploymentUtils.findPlanInRoot(baseFile);
            JsonUtil.put(item, "deploymentType", "application");
        }

        JsonUtil.put(item, "deploymentPath", deploymentPath);
        // An empty plan path is treated the same as null: the key is omitted.
        if (planPath != null && planPath.length() > 0) {
            JsonUtil.put(item, "planPath", planPath);
        }

        // determine if it's a library
        String libVersion = ApplicationVersionUtils.getLibVersionId(deploymentPath);
        // A non-empty library version id marks a library, and the spec and impl versions are split
        // out of it. The manifest check below runs only when no library id is found.
        if (libVersion != null && libVersion.length() > 0) {
            JsonUtil.put(item, "deploymentType", "library");
            JsonUtil.put(item, "specVersion", ApplicationVersionUtils.getLibSpecVersion(libVersion));
            JsonUtil.put(item, "implVersion", ApplicationVersionUtils.getLibImplVersion(libVersion));
        } else {
            // determine if it's an application
            String archiveVersion = ApplicationVersionUtils.getManifestVersion(deploymentPath);
            if (archiveVersion != null && archiveVersion.length() > 0) {
                JsonUtil.put(item, "deploymentType", "application");
                JsonUtil.put(item, "archiveVersion", archiveVersion);
            }
        }

        // get an acceptable application name from the deployment manager
        DeploymentManagerMBean deploymentManager = MBeanUtils.getDomainRuntime(request).getDeploymentManager();
        String acceptableName;
        try {
            // The deployment manager's runtime exceptions are rethrown as bad-request errors, so a
            // name it rejects is reported as a client error.
            acceptableName = deploymentManager.confirmApplicationName(false, deploymentPath, null, null, null);
        } catch (RuntimeException e) {
            throw ExceptionUtil.badRequest(e);
        }
        JsonUtil.put(item, "name", acceptableName);

        return item;
    }

    public static String getDeploymentState(HttpServletRequest request, AppDeploymentMBean mbean) throws Exception {
        return getDeploymentState(DeploymentUtils.getAggregatedState(request, mbean));
    }

    /**
     * Maps each AppRuntimeStateRuntimeMBean state constant to a lower-case label, with
     * UPDATE_PENDING becoming "update pending". Null maps to null.
     */
    public static String getDeploymentState(String state) {
        if (state == null) {
            return null;
        } else if ("STATE_NEW".equals(state)) {
            return "new";
        } else if ("STATE_FAILED".equals(state)) {
            return "failed";
        } else if ("STATE_PREPARED".equals(state)) {
            return "prepared";
        } else if ("STATE_RETIRED".equals(state)) {
            return "retired";
        } else if ("STATE_ADMIN".equals(state)) {
            return "admin";
        } else if ("STATE_ACTIVE".equals(state)) {
            return "active";
        } else if ("STATE_UPDATE_PENDING".equals(state)) {
            return "update pending";
        } else {
            // A state not listed above causes an exception instead of a fallback label, so new
            // states have to be added here.
            throw new IllegalArgumentException("Unknown AppRuntimeStateRuntimeMBean.State value: " + state);
        }
    }

    /**
     * Returns 0 if the application is not visible to the request, or if it has no web app
     * components. Otherwise it adds up openSessionsCurrentCount from each web app component; for
     * example, modules with 3 and 4 sessions give 7.
     */
    public static int getActiveHttpSessionCount(HttpServletRequest request, ApplicationRuntimeMBean appRuntime) throws Exception {
        int count = 0;

        if (DeploymentUtils.isVisible(request, appRuntime)) {
            // find the web app component runtime MBeans under the app runtime
            for (ComponentRuntimeMBean compRuntime : appRuntime.getComponentRuntimes()) {
                if (compRuntime instanceof WebAppComponentRuntimeMBean) {
                    WebAppComponentRuntimeMBean webAppCompRuntime = (WebAppComponentRuntimeMBean) compRuntime;
                    JSONObject o = new JSONObject();
                    // The count is read through MBeanUtils.fetchProperties into a scratch JSON
                    // object rather than through the getter, and getInt reads it back out.
                    MBeanUtils.fetchProperties(
                            request,
                            o,
                            webAppCompRuntime,
                            new String[] {"openSessionsCurrentCount"}
                    );
                    count += o.getInt("openSessionsCurrentCount");
                }
            }
        }

        return count;
    }

    /**
     * Creates the directory if needed, resolves it canonically, and refuses any name whose
     * canonical path leaves it. For example, "../x.war" resolves outside the directory and throws
     * IllegalArgumentException. Otherwise the input is copied in 1 KB chunks and the full path is
     * returned.
     */
    public static String uploadFile(InputStream in, String fileDir, String fileName) throws Exception{
        File fileDirFile = new File(fileDir);
        if(!fileDirFile.exists()) {
            fileDirFile.mkdirs();
        }
        String uploadDir = fileDirFile.getCanonicalPath();
        String uploadedFilePath = uploadDir + File.separator + fileName;
        // A trailing separator is added before the prefix test, so a sibling such as "/up2" does
        // not match "/up".
        String dirPrefix = uploadDir.endsWith(File.separator) ? uploadDir : uploadDir + File.separator;
        if (!new File(uploadedFilePath).getCanonicalPath().startsWith(dirPrefix)) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }

        OutputStream out = null;
        try {
            // Write the file to the file specified
            File uploadedFile = new File(uploadedFilePath);
            out = new FileOutputStream(uploadedFile);
            int read = 0;
            byte[] bytes = new byte[1024];

            while ((read = in.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }

            out.flush();

            return uploadedFilePath;
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Adapts getDeployment to the work-manager API. doWork ignores its name argument and uses the
     * MBean given at construction.
     */
    private static class FetchDeploymentWorker extends FetchMBeanAsJsonWorker<AppDeploymentMBean> {
        private TargetFilter targetFilter;

        protected FetchDeploymentWorker(
                HttpServletRequest request,
                AppDeploymentMBean mbean,
                JsonFilter filter,
                TargetFilter targetFilter
        ) {
            super(request, mbean, filter);

            this.targetFilter = targetFilter;
        }

        public JSONObject doWork(String name) throws Exception {
            // A new scope is made on each call, so each deployment is trimmed independently of the
            // others.
            return WlsDeploymentUtils.getDeployment(getRequest(), getMBean(), filter().newScope(), targetFilter);
        }
    }
}
