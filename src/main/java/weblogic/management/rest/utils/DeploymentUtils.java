/*
 * Helpers for the REST management layer that answer questions about deployed applications: their
 * aggregated runtime state, health, referencing applications and data sources, and whether files
 * or directories on disk look deployable. State lookups fetch the domain's AppRuntimeStateRuntime
 * per call and fold each target's or module's answer through integrateAppRuntimeState, stopping at
 * the first STATE_ACTIVE. The file checks share validArchiveExtensions and extensionToDDMapping,
 * both filled once by the static initializer before any method can run. Visibility filtering
 * combines the MBean's internal flag with a fixed list of excluded application names.
 */
package weblogic.management.rest.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import javax.enterprise.deploy.shared.ModuleType;
import javax.servlet.http.HttpServletRequest;

import org.glassfish.admin.rest.debug.DebugLogger;

import weblogic.deploy.api.model.WebLogicDeployableObject;
import weblogic.deploy.api.model.internal.DDBeanRootImpl;
import weblogic.deploy.api.shared.WebLogicModuleType;
import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.deploy.api.tools.ModuleInfo;
import weblogic.deploy.api.tools.SessionHelper;
import weblogic.descriptor.DescriptorBean;
import weblogic.health.HealthFeedback;
import weblogic.health.HealthState;
import weblogic.j2ee.descriptor.wl.JDBCDataSourceBean;
import weblogic.j2ee.descriptor.wl.WeblogicApplicationBean;
import weblogic.j2ee.descriptor.wl.WeblogicModuleBean;
import weblogic.management.WebLogicMBean;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.LibraryMBean;
import weblogic.management.configuration.SubDeploymentMBean;
import weblogic.management.configuration.TargetInfoMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.runtime.AppRuntimeStateRuntimeMBean;
import weblogic.management.runtime.ApplicationRuntimeMBean;
import weblogic.management.runtime.ComponentRuntimeMBean;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.EJBComponentRuntimeMBean;
import weblogic.management.runtime.EJBRuntimeMBean;
import weblogic.management.runtime.LibraryRuntimeMBean;
import weblogic.management.runtime.RuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.utils.application.WarDetector;

/**
 * Every member is static, so the class holds no per-request state beyond the two lookup tables
 * built at class load.
 */
public class DeploymentUtils {

    /**
     * Names that isVisible hides even when the MBean is not flagged internal; matching is exact
     * and case-sensitive against getName().
     */
    private final static String EXCLUDED_APPS[] = { "em", "FMW Welcome Page Application", "DMS Application",
                                                    "wsil-wls", "wsm-pm" };

    /**
     * Ordered as ".ear", then every suffix WarDetector reports, then ".jar", ".rar" and ".gar";
     * isDeployableArchive compares against these case-insensitively.
     */
    private static String[] validArchiveExtensions;

    // Maps an archive extension to the deployment descriptor file name expected for it
    private static Hashtable extensionToDDMapping;

    static {
        String[] warSuffixes = WarDetector.instance.getSuffixes();
        // Sized as the four fixed extensions plus however many war suffixes the detector reports,
        // so every slot is filled; with two war suffixes the array has six entries.
        validArchiveExtensions = new String[4 + warSuffixes.length];

        int i = 0; 
        validArchiveExtensions[i++] = ".ear";
        for (String warSuffix : warSuffixes) {
            validArchiveExtensions[i++] = warSuffix;      
        }
        validArchiveExtensions[i++] = ".jar";
        validArchiveExtensions[i++] = ".rar";        
        validArchiveExtensions[i++] = ".gar";

        // War suffixes get no entry, so the lookup in isDeployableExplodedApp returns null for
        // them and they are skipped there; war content is detected separately through
        // WarDetector.isWar.
        extensionToDDMapping = new Hashtable();
        extensionToDDMapping.put(".ear", "application.xml");
        extensionToDDMapping.put(".jar", "ejb-jar.xml");
        extensionToDDMapping.put(".rar", "ra.xml");
        extensionToDDMapping.put(".gar", "coherence-application.xml");     
    }

    private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(DeploymentUtils.class);

    /**
     * Queries the current state of the whole app on each of its targets and merges the answers; a
     * target that throws is only logged at debug level, so the remaining targets are still asked.
     * If no target is active, each module id is merged through the module-level overload, which
     * queries its own configured targets. Returns null when there are no targets, no module ids
     * and no state was reported.
     */
    public static String getAggregatedState(HttpServletRequest request, AppDeploymentMBean app) throws Exception {
        String state = null;
        String appName = app.getName();
        AppRuntimeStateRuntimeMBean appRuntimeStateRuntime = getAppRuntimeStateRuntime(request);

        // Let's try at app-level first 
        for (TargetMBean target : app.getTargets()) {
            try {
                // With no previous state, integrateAppRuntimeState returns the new value
                // unchanged, so the first target's answer seeds the fold.
                state = integrateAppRuntimeState(state, appRuntimeStateRuntime.getCurrentState(appName, target.getName()));
                if ("STATE_ACTIVE".equals(state)) {
                    return state; // get first active one                
                }
            } catch (Throwable e) {
                if (DEBUG.isDebugEnabled()) {
                    DEBUG.debug("getAggregatedState() exception", e);
                }
            }
        }

        // A null module list is treated as no modules, leaving the app-level result as the answer.
        String[] modules = appRuntimeStateRuntime.getModuleIds(appName);
        if (modules != null) {
            for (String moduleName : modules) {
                try {
                    state = integrateAppRuntimeState(state, getAggregatedState(request, app, moduleName));
                    if ("STATE_ACTIVE".equals(state)) {
                        return state; // get first active one
                    }
                } catch (Throwable e) {
                    if (DEBUG.isDebugEnabled()) {
                        DEBUG.debug("getAggregatedState() exception", e);
                    }
                }
            }
        }

        return state;
    }

    /**
     * Same fold as the app-level overload, but over the targets configured for this module (a
     * matching subdeployment's targets, or else the app's own) and with the per-module state
     * query.
     */
    public static String getAggregatedState(HttpServletRequest request, AppDeploymentMBean appDeploymentMBean,
                                            String moduleName) throws Exception {
        String state = null;
        String appName = appDeploymentMBean.getName();
        AppRuntimeStateRuntimeMBean appRuntimeStateRuntime = getAppRuntimeStateRuntime(request);
        for (TargetMBean target : getConfiguredTargets(appDeploymentMBean, moduleName)) {
            try {
                state = integrateAppRuntimeState(state,
                                                 appRuntimeStateRuntime.getCurrentState(appName, moduleName,
                                                                                        target.getName()));
                if ("STATE_ACTIVE".equals(state)) {
                    return state; // get first active one 
                }
            } catch (Throwable e) {
                if (DEBUG.isDebugEnabled()) {
                    DEBUG.debug("getAggregatedState() exception", e);
                }
            }
        }
        return state;
    }

    /**
     * Return application deployment name
     * @param request 
     * @param appDeploymentMBean
     * @return
     */
    public static String getDeploymentName(HttpServletRequest request, AppDeploymentMBean appDeploymentMBean) {
        // The version identifier may carry "@" and "#" separators; only the first occurrence of
        // each is turned into a comma. Example: name "shop", version "1.0@2#p1" becomes
        // "1.0,2#p1", then "1.0,2,p1", giving "shop (1.0,2,p1)".
        String appName = appDeploymentMBean.getApplicationName();
        String appVersion = appDeploymentMBean.getVersionIdentifier();
        if (appVersion != null && appVersion.length() > 0) {
            int specIdx = appVersion.indexOf("@");
            if (specIdx != -1) {
                appVersion = appVersion.substring(0, specIdx) + "," + appVersion.substring(specIdx + 1);
            }
            int planIdx = appVersion.indexOf("#");
            if (planIdx != -1) {
                appVersion = appVersion.substring(0, planIdx) + "," + appVersion.substring(planIdx + 1);
            }
            return appName + " (" + appVersion + ")";
        }
        // A null or empty version identifier yields the bare application name.
        return appName;
    }
    
    /**
     * Return the server name from the given runtimeMBean
     * @param runtimeMBean
     * @return
     * @throws Exception
     */
    public static String getServerName(RuntimeMBean runtimeMBean) throws Exception {
        // Reads the "Location" key of the MBean's ObjectName; ObjectName.getKeyProperty returns
        // null when that key is absent.
        return MBeanUtils.getObjectName(runtimeMBean).getKeyProperty("Location");
    }
    
    /**
     * Scans each server's library runtimes for those whose identifier equals this library's
     * application identifier, gathers the identifiers of everything referencing them without
     * duplicates and in discovery order, and resolves each to a deployment in the domain
     * configuration. Any failure on one server is swallowed, so that server simply contributes no
     * referencers.
     */
    public static AppDeploymentMBean[] getReferencingApps(HttpServletRequest request, LibraryMBean libraryMBean) throws Exception {
        // get lib runtime info 
        String appIdentifier = libraryMBean.getApplicationIdentifier();       
        
        DomainMBean domainMBean = MBeanUtils.getDomain(request);

        // get apps string from each server 
        ArrayList apps = new ArrayList();
        for (ServerRuntimeMBean serverRuntimeMBean : MBeanUtils.getServerRuntimes(request)) {
            try {
                if (serverRuntimeMBean != null) {                
                    // get lib runtime 
                                       
                    LibraryRuntimeMBean[] libraryRuntimeMBeans = serverRuntimeMBean.getLibraryRuntimes();                
                    // Servers may return a null library runtime array; it is counted as zero so
                    // the loop is skipped.
                    int libraryRuntimeCount = (libraryRuntimeMBeans == null ?  0 : libraryRuntimeMBeans.length);
                    for (int l = 0; l < libraryRuntimeCount; l++) {
                        if (libraryRuntimeMBeans[l].getLibraryIdentifier().equals(appIdentifier)) {
                            mergeReferencingApps(apps, libraryRuntimeMBeans[l]);
                        }
                    }                
                }
            } catch (Throwable e) {
            }
        }
        
        // convert apps string into app deployments 
        ArrayList appDeploymentMBeans = new ArrayList();
        for (int i=0; i<apps.size(); i++) {
            String ident = (String) apps.get(i);
            // A referencer can itself be a library, so a failed app deployment lookup falls back
            // to the library lookup; identifiers matching neither are dropped from the result.
            AppDeploymentMBean appDeploymentMBean = domainMBean.lookupAppDeployment(ident);
            if (appDeploymentMBean == null) {
                appDeploymentMBean = domainMBean.lookupLibrary(ident);
            }
            if (appDeploymentMBean != null) {
                appDeploymentMBeans.add(appDeploymentMBean);
            }
        }
        
        // return result 
        AppDeploymentMBean[] result = new AppDeploymentMBean[appDeploymentMBeans.size()];
        appDeploymentMBeans.toArray(result);
        return result;
    }

    /**
     * Derives an identifier for each referencing runtime and appends it to the caller's list of
     * Strings when it is non-null and not yet present. Library runtimes give their library
     * identifier, application runtimes give name#version via getApplicationId, and component
     * runtimes give the id of their parent application runtime. Any exception abandons the
     * remaining runtimes of this library without reporting.
     */
    private static void mergeReferencingApps(ArrayList apps, LibraryRuntimeMBean libraryRuntimeMBean) {            
        // get referencing beans 
        try {
            RuntimeMBean[] runtimeMBeans = libraryRuntimeMBean.getReferencingRuntimes();
            int runtimeMBeanCount = (runtimeMBeans == null) ? 0 : runtimeMBeans.length;
            for (int i = 0; i < runtimeMBeanCount; i++) {
                String ident = null;
                if (runtimeMBeans[i] instanceof LibraryRuntimeMBean) {
                    LibraryRuntimeMBean referencingRuntime = (LibraryRuntimeMBean)runtimeMBeans[i];
                    ident = referencingRuntime.getLibraryIdentifier();           
                }
                // Later type checks overwrite an identifier set earlier, so a runtime that is both
                // kinds ends up with the application-derived id.
                if (runtimeMBeans[i] != null) {
                    if (runtimeMBeans[i] instanceof ApplicationRuntimeMBean) {
                        ApplicationRuntimeMBean referencingRuntime = (ApplicationRuntimeMBean)runtimeMBeans[i];
                        ident = getApplicationId(referencingRuntime.getApplicationName(), referencingRuntime.getApplicationVersion());
                    }        
                    if (runtimeMBeans[i] instanceof ComponentRuntimeMBean) {
                        WebLogicMBean parentMBean = runtimeMBeans[i].getParent();
                        if (parentMBean instanceof ApplicationRuntimeMBean) {
                            ApplicationRuntimeMBean referencingRuntime = (ApplicationRuntimeMBean)parentMBean;
                            ident = getApplicationId(referencingRuntime.getApplicationName(), referencingRuntime.getApplicationVersion());
                        }
                    }        
                }
                
                // add app id to result 
                if (ident != null && !apps.contains(ident)) {
                    apps.add(ident);
                }            
            }        
        } catch (Exception e) {
        }
    }

    /**
     * Builds the name#version form used for lookups. Examples: ("shop", "1.0") gives "shop#1.0";
     * ("shop", "") gives "shop"; a null or empty name gives null whatever the version.
     */
    public static String getApplicationId(String appName, String versionId) {
        if (appName == null || appName.length() == 0) {
            return null;
        }
        if (versionId == null || versionId.length() == 0) {
            return appName;
        }
        return appName + "#" + versionId;
    }

    /**
     * Return target names of the given target mbeans
     * @param targets 
     * @return
     */
    public static String[] getTargetNames(TargetMBean[] targets) {
        // The result has the same length and order as the input array.
        String[] results = new String[targets.length];
        for (int i=0; i<results.length; i++) {
            results[i] = targets[i].getName();
        }
        return results;
    }

    public static TargetMBean[] getTargets(AppDeploymentMBean appDeploymentMBean) {
        return appDeploymentMBean.getTargets();
    }
    
    /**
     * Any bracketed suffix is cut from the module id unless the bracket is the first character, so
     * "web[0]" becomes "web". The first subdeployment with exactly that name supplies the targets;
     * otherwise the app deployment's own targets are used.
     */
    public static TargetMBean[] getConfiguredTargets(AppDeploymentMBean appDeploymentMBean, String moduleId) {
        int idx = moduleId.indexOf("[");
        if (idx > 0) {
            moduleId = moduleId.substring(0, idx);
        }
        Object o = appDeploymentMBean;
        SubDeploymentMBean[] subDeployments = appDeploymentMBean.getSubDeployments();
        for (int s = 0; s < subDeployments.length; s++) {
            if (moduleId.equals(subDeployments[s].getName())) {
                o = subDeployments[s];
                break;
            }
        }

        // The cast treats either the subdeployment or the app deployment as a TargetInfoMBean to
        // read its targets uniformly.
        TargetInfoMBean targetInfoMBean = (TargetInfoMBean) o;
        return targetInfoMBean.getTargets();
    }

    public static AppRuntimeStateRuntimeMBean getAppRuntimeStateRuntime(HttpServletRequest request) throws Exception {
        // Fetched anew on each call through the domain runtime service obtained for this request.
        DomainRuntimeMBean domainRuntime = MBeanUtils.getDomainRuntimeService(request).getDomainRuntime();
        return domainRuntime.getAppRuntimeStateRuntime();
    }

    /**
     * Consolidate newState into previousState 
     * Priorities are like:
     * STATE_ACTIVE
     * STATE_ADMIN
     * STATE_PREPARED
     * STATE_RETIRED
     * STATE_UPDATE_PENDING
     * @param previousState
     * @param newState
     * @return
     */
    public static String integrateAppRuntimeState(String previousState, String newState) {
        // An empty previous state counts as unset, like null, so the new state is taken as is.
        if (previousState == null || previousState.length() == 0) {
            return newState;
        }
        if (previousState.equals(newState)) {
            return previousState;
        }
        // Precedence runs ACTIVE, ADMIN, PREPARED, RETIRED, UPDATE_PENDING, whichever side holds
        // it. Example: previous "STATE_PREPARED" with new "STATE_ADMIN" gives "STATE_ADMIN";
        // previous "STATE_RETIRED" with new "STATE_PREPARED" gives "STATE_PREPARED".
        if ("STATE_ACTIVE".equals(newState) || 
            "STATE_ACTIVE".equals(previousState)) {
            return "STATE_ACTIVE";
        }
        if ("STATE_ADMIN".equals(newState) || 
                "STATE_ADMIN".equals(previousState)) {
                return "STATE_ADMIN";
        }
        if ("STATE_PREPARED".equals(newState) || 
                "STATE_PREPARED".equals(previousState)) {
                return "STATE_PREPARED";
        }
        
        if ("STATE_RETIRED".equals(newState) || 
                "STATE_RETIRED".equals(previousState)) {
                return "STATE_RETIRED";
        }
        
        if ("STATE_UPDATE_PENDING".equals(newState) || 
                "STATE_UPDATE_PENDING".equals(previousState)) {
                return "STATE_UPDATE_PENDING";
        }
        
        
        // Reached when neither value is one of the five ranked states; the earlier value is kept,
        // so a null new state never replaces a state already set.
        return previousState;
    }

    /**
     * Collects, across every server runtime, the application runtimes with the same application
     * name. The version must match only when both the configuration and the runtime carry one, so
     * an unversioned deployment matches runtimes of any version. Results follow server order and
     * exceptions from any server propagate to the caller.
     */
    public static ApplicationRuntimeMBean[] getApplicationRuntimes(HttpServletRequest request, AppDeploymentMBean app) throws Exception  {
        Collection<ApplicationRuntimeMBean> result = new ArrayList<ApplicationRuntimeMBean>();
        for (ServerRuntimeMBean serverRuntime : MBeanUtils.getServerRuntimes(request)) {
           ApplicationRuntimeMBean[] appRuntimes = serverRuntime.getApplicationRuntimes();
           for(ApplicationRuntimeMBean appRuntime : appRuntimes) {
              String appName = app.getApplicationName();
              if(appRuntime.getApplicationName().equals(appName)) {
                 String appVersion = app.getVersionIdentifier();
                 String runtimeAppVersion = appRuntime.getApplicationVersion();
                 if(appVersion != null && runtimeAppVersion != null) {
                    if(appVersion.equals(runtimeAppVersion)) {
                       result.add(appRuntime);
                    }
                 } else {
                   result.add(appRuntime);
                 }
              }
           }
        }

        return result.toArray(new ApplicationRuntimeMBean[0]);
    }

    /**
     * Folds health across every matching application runtime, its components that implement
     * HealthFeedback, and the EJB runtimes under each EJB component, using
     * MBeanUtils.integrateHealthState. Returns null when no application runtime matches.
     */
    public static HealthState getApplicationHealth(HttpServletRequest request, AppDeploymentMBean app) throws Exception {
        HealthState consolidatedHealthState = null;
        ApplicationRuntimeMBean[] appRuntimes = getApplicationRuntimes(request, app);
        for (ApplicationRuntimeMBean appRuntime : appRuntimes) {
            // A RuntimeException abandons the rest of that one runtime, but states already folded
            // are kept and the next runtime is still examined.
            try {
                consolidatedHealthState = MBeanUtils.integrateHealthState(consolidatedHealthState, appRuntime.getHealthState());
                for(ComponentRuntimeMBean component : appRuntime.getComponentRuntimes()) {
                    if(component instanceof HealthFeedback) {
                        HealthFeedback healthComponent = (HealthFeedback) component;
                        consolidatedHealthState = MBeanUtils.integrateHealthState(consolidatedHealthState, healthComponent.getHealthState());
                    }
                    if(component instanceof EJBComponentRuntimeMBean) {
                       EJBComponentRuntimeMBean ejbComponent = (EJBComponentRuntimeMBean) component;
                       for(EJBRuntimeMBean ejbRuntime : ejbComponent.getEJBRuntimes()) {
                          if(ejbRuntime instanceof HealthFeedback) {
                              HealthFeedback healthComponent = (HealthFeedback) ejbRuntime;
                              consolidatedHealthState = MBeanUtils.integrateHealthState(consolidatedHealthState, healthComponent.getHealthState());
                          }
                       }
                    }
                }
            } catch (RuntimeException e) {
                // Eat up exception if a method is unsupported on a given RuntimeMBean type 
            }
        }
        return consolidatedHealthState;
    }

    /**
     * Opens a disconnected deployment session on the app's source path and reads its descriptors.
     * A standalone JDBC module contributes its data source bean's name; an EAR contributes every
     * JDBC module listed in weblogic-application.xml, read from that module's path. Data sources
     * reported by the module info and each sub-module are then added too, so a name can appear
     * more than once. Exceptions propagate to the caller after the session is closed.
     */
    public static String[] getDataSources(AppDeploymentMBean app) throws Exception {
        List<String> dataSources = new ArrayList<String>();
        SessionHelper helper = null;
        try {
            WebLogicDeploymentManager dm = SessionHelper.getDisconnectedDeploymentManager();
            helper = SessionHelper.getInstance(dm);
            helper.setApplication(new File(app.getAbsoluteSourcePath()));
            helper.initializeConfiguration();

            final WebLogicDeployableObject dObj = helper.getDeployableObject();
            ModuleInfo info = helper.getModuleInfo();
            ModuleType type = info.getType();
            if (WebLogicModuleType.JDBC.equals(type)) {
                DescriptorBean bean = ((DDBeanRootImpl)dObj.getDDBeanRoot()).getDescriptorBean();
                dataSources.add(((JDBCDataSourceBean)bean).getName());
            } else if (WebLogicModuleType.EAR.equals(type)) {
                // An EAR without weblogic-application.xml yields a null root here, and the JDBC
                // module scan is skipped.
                DDBeanRootImpl wlsAppDDBean =
                    (DDBeanRootImpl)dObj.getDDBeanRoot("META-INF/weblogic-application.xml");
                if (wlsAppDDBean != null) {
                    WeblogicApplicationBean wab = (WeblogicApplicationBean)wlsAppDDBean.getDescriptorBean();
                    WeblogicModuleBean[] modules = wab.getModules();
                    if (modules != null) {
                        for (WeblogicModuleBean module : modules) {
                            if ("JDBC".equals(module.getType())) {
                                DDBeanRootImpl jdbcDDBean =
                                    (DDBeanRootImpl)dObj.getDDBeanRoot(module.getPath());
                                if (jdbcDDBean != null) {
                                    JDBCDataSourceBean jdbcDataSourceBean =
                                        (JDBCDataSourceBean)jdbcDDBean.getDescriptorBean();
                                    dataSources.add(jdbcDataSourceBean.getName());
                                }
                            }
                        }
                    }
                }
            }

            if (info.hasDataSource()) {
                for (String ds : info.getDataSources()) {
                    // For a name containing "@" only the part between the first and any second "@"
                    // is kept; "jdbc/ref@OrdersDS" becomes "OrdersDS".
                    if (ds.indexOf("@") != -1)
                        dataSources.add(ds.split("@")[1]);
                    else
                        dataSources.add(ds);
                }
            }

            for(ModuleInfo subModule : info.getSubModules()) {
                if (subModule.hasDataSource()) {
                    for (String ds : subModule.getDataSources()) {
                        if (ds.indexOf("@") != -1)
                            dataSources.add(ds.split("@")[1]);
                        else
                            dataSources.add(ds);
                    }
                }
            }
        } finally {
            // Closes the session whether the descriptor reading succeeded or threw; helper stays
            // null if opening the session failed.
            if (helper != null) helper.close();
        }

        return dataSources.toArray(new String[0]);
    }

    // An application root holds an "app" (or "app.ear"/"app.war") directory and a "plan" directory
    public static boolean isApplicationRoot(File base) {
        // Both entries must be non-hidden directories, so a plain archive file named app.ear does
        // not count; a hidden or non-directory base returns false.
        boolean appFound = false;
        boolean planFound = false;
        if (base.isDirectory() && !base.isHidden()) {
            File[] fileList = base.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    File subFile = fileList[i];
                    if ((subFile.getName().equals("app") ||
                         subFile.getName().equals("app.ear") ||
                         subFile.getName().equals("app.war")) &&
                         subFile.isDirectory() && !subFile.isHidden()) {
                        appFound = true;
                    }
                    if (subFile.getName().equals("plan") && subFile.isDirectory() && !subFile.isHidden()) {
                        planFound = true;
                    }
                }
            }
        }
        return appFound && planFound;
    }

    /**
     * Finds the app entry in an application root and returns a deployable path. An app directory
     * that is itself an exploded app is returned directly; otherwise the first deployable archive
     * or exploded app inside it is returned, in listFiles order. If an app-named directory holds
     * nothing deployable the search moves on to the other entries, and null results when none
     * qualifies.
     */
    public static String findAppInRoot(File appRootFile) {
        File[] appRootFileList = appRootFile.listFiles();
        if (appRootFileList != null) {
            for (int i = 0; i < appRootFileList.length; i++) {
                File appFile = appRootFileList[i];
                if ((appFile.getName().equals("app") ||
                     appFile.getName().equals("app.ear") ||
                     appFile.getName().equals("app.war")) &&
                        appFile.isDirectory() && !appFile.isHidden()) {
                    if (isDeployableExplodedApp(appFile)) {
                        return appFile.getPath();
                    } else {
                        File[] appFileList = appFile.listFiles();
                        for (int j = 0; j < appFileList.length; j++) {
                            File appSubFile = appFileList[j];
                            if (isDeployableFile(appSubFile)) {
                                return appSubFile.getPath();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String findPlanInRoot(File appRootFile) {
        // Builds the path without checking that it exists; a root "r" gives "r/plan/Plan.xml" with
        // the platform separator.
        return appRootFile.getPath() + File.separator + "plan" + File.separator + "Plan.xml";
    }

    public static boolean isDeployableFile(File file) {
        return (isDeployableArchive(file) || isDeployableExplodedApp(file));
    }

    /**
     * Takes the extension from the last dot of the whole path and matches it case-insensitively,
     * so "Shop.EAR" is accepted. A dot only in a directory name, as in "v1.2/shop", yields
     * ".2/shop", which matches nothing.
     */
    public static boolean isDeployableArchive(File file) {
        if (file.isFile() && !file.isHidden()) {
            String filePath = file.getPath();
            int lastDot = filePath.lastIndexOf('.');
            if (lastDot == -1)
                return false;
            String ext = filePath.substring(lastDot);
            for (int i = 0; i < validArchiveExtensions.length; i++) {
                String validExtension = validArchiveExtensions[i];
                if (validExtension.equalsIgnoreCase(ext))
                    return true;
            }
        }
        return false;
    }

    /**
     * A visible directory qualifies, in order, by an .ear or war suffix on its name, by
     * WarDetector's content test, by a ".beabuild.txt" marker, or by a META-INF or WEB-INF entry
     * holding a descriptor named in extensionToDDMapping. The name suffix check for ".ear" here is
     * case-sensitive, unlike isDeployableArchive.
     */
    public static boolean isDeployableExplodedApp(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory() && !file.isHidden()) {
            String fileName = file.getName();
            if (fileName.endsWith(".ear") || WarDetector.instance.suffixed(fileName))
                return true;
            // return true if the fileName does not have a suffix, but
            // passes the "war content" test.
            if (WarDetector.instance.isWar(file))
                return true;
            File[] fileList = file.listFiles();
            if (fileList == null)
                return false;
            for (int i = 0; i < fileList.length; i++) {
                File subFile = fileList[i];
                if (subFile != null) {
                    if (subFile.getName().equals(".beabuild.txt")) {
                        return true;
                    }
                    else if (subFile.getName().equals("META-INF") ||
                             subFile.getName().equals("WEB-INF")) {
                        // walk through the list of files in the directory and see if
                        // the descriptor of any valid deployable archive type appears there.
                        String[] filesInINFDir = subFile.list();
                        // Subdirectory names are compared case-sensitively, but descriptor names
                        // inside them case-insensitively, so "META-INF/Application.xml" still
                        // counts.
                        if (filesInINFDir != null) {
                            for (int k = 0; k < filesInINFDir.length; k++) {
                                for (int j = 0; j < validArchiveExtensions.length; j++) {
                                    // Extensions are lowercased before the lookup; war suffixes
                                    // have no mapping, return null and are skipped by the null
                                    // check below.
                                    String descriptorFileName =
                                        (String)extensionToDDMapping.get(validArchiveExtensions[j].toLowerCase());
                                    if (descriptorFileName != null &&
                                            descriptorFileName.equalsIgnoreCase(filesInINFDir[k]))
                                        return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Internal applications are always hidden; otherwise the deployment name is checked against
     * the excluded list.
     */
    public static boolean isVisible(HttpServletRequest request, AppDeploymentMBean mbean) {
        if(mbean.isInternalApp()) {
            return false;
        }
        return !isExcludedApp(mbean.getName());
    }

    /**
     * Same rule for a runtime MBean, using its internal flag and runtime name.
     */
    public static boolean isVisible(HttpServletRequest request, ApplicationRuntimeMBean mbean) {
        if(mbean.isInternal()) {
            return false;
        }

        return !isExcludedApp(mbean.getName());
    }

    /**
     * A null name is never excluded, since equals(null) returns false for every entry.
     */
    private static boolean isExcludedApp(String appName) {
        for (String excluded : EXCLUDED_APPS) {
            if(excluded.equals(appName))
                return true;
        }
        return false;
    }
}
