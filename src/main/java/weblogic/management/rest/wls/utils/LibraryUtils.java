/*
 * Reads library configuration beans from the domain and renders them as JSON deployment objects,
 * adding version and reference fields. The single-library path looks up one bean by name, returns
 * null when it is absent, and renders it with a fresh filter scope and WlsTargetFilter. The
 * listing path creates one FetchLibraryWorker per library, runs them through WorkManagerUtils with
 * the request, and collects their results in library order. Both paths end in the protected
 * getLibrary, which starts from the WlsDeploymentUtils output and trims through the filter scope
 * last.
 */
package weblogic.management.rest.wls.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.LibraryMBean;
import weblogic.management.rest.utils.DeploymentUtils;
import weblogic.management.rest.utils.FetchMBeanAsJsonWorker;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;

public class LibraryUtils {

    public static JSONObject getLibrary(HttpServletRequest request, String name) throws Exception {
        LibraryMBean mbean = getLibraryMBean(request, name);
        if (mbean == null) {
            return null;
        }

        return getLibrary(request, mbean, new JsonFilter().newScope(), new WlsTargetFilter());
    }

    public static LibraryMBean getLibraryMBean(HttpServletRequest request, String name) throws Exception {
        return MBeanUtils.getDomain(request).lookupLibrary(name);
    }

    protected static JSONObject getLibrary(HttpServletRequest request, LibraryMBean mbean, JsonFilter.Scope filter, TargetFilter targetFilter) throws Exception {
        JSONObject item = WlsDeploymentUtils.getDeployment(request, mbean, filter, targetFilter);

        // Spec Version and Impl Version
        String version = mbean.getVersionIdentifier();
        if (version != null && version.length() > 0) {
            int specIdx = version.indexOf("@");
            if (specIdx == -1) {
                JsonUtil.put(item, "specVersion", version);
            } else {
                JsonUtil.put(item, "specVersion", version.substring(0, specIdx));
                JsonUtil.put(item, "implVersion", version.substring(specIdx + 1));
            }
        }

        // Referencing Libraries and Applications
        List<String> referencingLibraries = new ArrayList<>();
        List<String> referencingApplications = new ArrayList<>();
        for (AppDeploymentMBean reference : DeploymentUtils.getReferencingApps(request, mbean)) {
            // Referencing deployments that are libraries go into one list and all other
            // deployments into the other.
            if (reference instanceof LibraryMBean) {
                referencingLibraries.add(reference.getName());
            } else {
                referencingApplications.add(reference.getName());
            }
        }

        // Empty lists are left out of the JSON instead of being written as empty arrays.
        if (!referencingLibraries.isEmpty()) {
            JsonUtil.put(item, "referencingLibraries", referencingLibraries);
        }

        if (!referencingApplications.isEmpty()) {
            JsonUtil.put(item, "referencingApplications", referencingApplications);
        }

        // Trimming runs after the extra fields are added, so filters can select specVersion,
        // implVersion and the reference lists.
        return filter.trim(item);
    }

    public static List<WorkResult<String, JSONObject>> getLibraries(HttpServletRequest request, JsonFilter filter) throws Exception {
        return getLibraries(request, filter, new WlsTargetFilter());
    }

    public static List<WorkResult<String, JSONObject>> getLibraries(HttpServletRequest request, JsonFilter filter, TargetFilter targetFilter) throws Exception {
        Collection<FetchLibraryWorker> workers = new ArrayList<FetchLibraryWorker>();
        for (LibraryMBean mbean : getLibraryMBeans(request)) {
            // Every library in the domain gets a worker; the target filter is only passed on to
            // getLibrary and does not decide which libraries are listed.
            workers.add(new FetchLibraryWorker(request, mbean, filter, targetFilter));
        }
        WorkManagerUtils.doWork(workers, request);
        List<WorkResult<String, JSONObject>> results = new ArrayList<WorkResult<String, JSONObject>>();
        for (FetchLibraryWorker worker : workers) {
            results.add(worker.getResult());
        }

        return results;
    }

    public static LibraryMBean[] getLibraryMBeans(HttpServletRequest request) throws Exception {
        return MBeanUtils.getDomain(request).getLibraries();
    }

    // ---------------- WORKER CLASSES

    private static class FetchLibraryWorker extends FetchMBeanAsJsonWorker<LibraryMBean> {
        private TargetFilter targetFilter;

        protected FetchLibraryWorker(HttpServletRequest request, LibraryMBean mbean, JsonFilter filter, TargetFilter targetFilter) {
            super(request, mbean, filter);
            this.targetFilter = targetFilter;
        }

        @Override
        public JSONObject doWork(String name) throws Exception {
            // Each worker takes its own scope from the shared filter before rendering its bean.
            return LibraryUtils.getLibrary(getRequest(), getMBean(), filter().newScope(), targetFilter);
        }
    }

}
