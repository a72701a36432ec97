package weblogic.management.rest.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.WLDFControlRuntimeMBean;
import weblogic.management.runtime.WLDFSystemResourceControlRuntimeMBean;

/**
 * A singleton that provides elasticity configuration support.
 */
public class ElasticityUtils {

    /**
     * Name of the extra WLDF module configured at runtime
     */
    public static final String WLDFMODULENAME = "ElasticityMonitoringWLDFModule";

    /**
     * A static holder class that lazily instantiates the singleton
     */
    private static class LazyHolder {
        // this gets initialized on first access through instance()
        public static final ElasticityUtils INSTANCE = new ElasticityUtils();
    }

    /**
     * Retrieves the singleton
     *
     * @return The singleton
     */
    public static ElasticityUtils instance() {
        // The holder class is loaded on first call, so the JVM's class initialization makes
        // creation lazy and thread-safe without explicit locking.
        return LazyHolder.INSTANCE;
    }

    /**
     * The current elasticity configuration
     */
    private Configuration configuration;

    {
        // Defaults are 30000 ms sampling (30 s) and 600000 ms window (10 min) with no tenants
        // excluded; the lock used throughout syncs on this object, so it must be assigned before
        // any other access.
        this.configuration = new Configuration(30000, 600000, new HashSet<String>());
    }

    /**
     * Cache the wldf module deployment template.
     */
    private String wldfModuleTemplate = null;

    /**
     * Data class for elasticity configuration
     */
    public static class Configuration {

        /**
         * The sampling rate in milliseconds
         */
        private int samplingRate;

        /**
         * The max time window for old samples in milliseconds
         */
        private int maxTimeWindow;

        /**
         * Tenants to exclude
         */
        private Set<String> exclude;

        /**
         * Instantiates a new Configuration
         *
         * @param samplingRate The sampling rate in milliseconds
         * @param maxTimeWindow The max time window for old samples in milliseconds
         * @param exclude Tenants to exclude
         */
        public Configuration(int samplingRate, int maxTimeWindow, Set<String> exclude) {
            this.samplingRate = samplingRate;
            this.maxTimeWindow = maxTimeWindow;
            this.exclude = exclude;
        }

        /**
         * Retrieves the sampling rate in milliseconds
         *
         * @return The sampling rate in milliseconds
         */
        public int getSamplingRate() {
            return samplingRate;
        }

        /**
         * Sets the sampling rate in milliseconds
         *
         * @param samplingRate The sampling rate in milliseconds
         */
        public void setSamplingRate(int samplingRate) {
            this.samplingRate = samplingRate;
        }

        /**
         * Retrieves the max time window for old samples in milliseconds
         *
         * @return The max time window for old samples in milliseconds
         */
        public int getMaxTimeWindow() {
            return maxTimeWindow;
        }

        /**
         * Sets the max time window for old samples in milliseconds
         *
         * @param maxTimeWindow The max time window for old samples in milliseconds
         */
        public void setMaxTimeWindow(int maxTimeWindow) {
            this.maxTimeWindow = maxTimeWindow;
        }

        /**
         * Retrieves the tenants to exclude
         *
         * @return The tenants to exclude
         */
        public Set<String> getExclude() {
            return exclude;
        }

        /**
         * Sets the tenants to exclude
         *
         * @param exclude The tenants to exclude
         */
        public void setExclude(Set<String> exclude) {
            this.exclude = exclude;
        }
    }

   /**
    * Retrieves the current elasticity configuration
    *
    * @return The current elasticity configuration
    */
    public Configuration getConfiguration() {
        // The copy shares the same exclude set as the live configuration, so changes to the
        // returned set are seen by the singleton.
        Configuration clone;
        // Locking on the configuration object gives callers a consistent pair of rate and window;
        // this field is never reassigned, so the lock stays stable.
        synchronized (this.configuration) {
            clone = new Configuration(
                    this.configuration.getSamplingRate(),
                    this.configuration.getMaxTimeWindow(),
                    this.configuration.getExclude()
                    );
        }

        return clone;
    }

    /**
     * Sets the current elasticity configuration
     *
     * @param samplingRate The sampling rate in milliseconds
     * @param maxTimeWindow The max time window for old samples in milliseconds
     * @param exclude Tenants to exclude
     * @throws Exception When a problem occurs
     */
    public void setConfiguration(int samplingRate, int maxTimeWindow, Set<String> exclude, ServletContext context, HttpServletRequest request) throws Exception {
        synchronized (this.configuration) {
            this.configuration.setSamplingRate(samplingRate);
            this.configuration.setMaxTimeWindow(maxTimeWindow);
            this.configuration.setExclude(exclude);
        }

        // The module is built after the new values are stored so the template picks up the new
        // sampling rate.
        String wldfModule = getWldfModule(context);

        // start deployment work
        Collection<WldfModuleDeploymentPopulator> workers = new ArrayList<WldfModuleDeploymentPopulator>();

        // One worker per server runtime; each redeploys the module on its own server.
        ServerRuntimeMBean[] serverRuntimes = MBeanUtils.getServerRuntimes(request);
        for (ServerRuntimeMBean serverRuntime : serverRuntimes) {
            workers.add(new WldfModuleDeploymentPopulator(serverRuntime, wldfModule));
        }
        WorkManagerUtils.doWork(workers, null);
    }

    /**
     * Retrieves the actual WLDF module based on the current configuration.
     */
    public String getWldfModule(ServletContext context) throws IOException {
        // The template is read once and cached; this check is not synchronized, so two first
        // callers may both read the resource, which yields the same text.
        if (wldfModuleTemplate == null) {
            wldfModuleTemplate = getWldfModuleTemplate(context);
        }

        String wldfModule = null;

        int samplingRate;
        synchronized (this.configuration) {
            samplingRate = this.configuration.getSamplingRate();
        }

        // A sampling rate of 0 yields null, which makes the workers only undeploy the module
        // and skip redeploy.
        if (samplingRate > 0) {
            // Every occurrence of the placeholder is replaced, e.g. a rate of 30000 puts "30000"
            // wherever _SAMPLINGRATE_ appears.
            wldfModule = wldfModuleTemplate
                    .replace("_SAMPLINGRATE_", Integer.toString(samplingRate));
        }

        return wldfModule;
    }

    /** 
     * Deploy the WLDF instrumentation module
     */
    public void deployWldfModule(ServerRuntimeMBean serverRuntime, String wldfModule) {
        WLDFControlRuntimeMBean controlRuntime = serverRuntime.getWLDFRuntime().getWLDFControlRuntime();
        WLDFSystemResourceControlRuntimeMBean resourceControl = controlRuntime.createSystemResourceControl(
                ElasticityUtils.WLDFMODULENAME, wldfModule);
        // A newly created control may start disabled; it is enabled only when not already enabled.
        if (resourceControl != null && !resourceControl.isEnabled()) {
            resourceControl.setEnabled(true);
        }
    }

    /** 
     * Undeploy the WLDF instrumentation module
     */
    protected void undeployWldfModule(ServerRuntimeMBean serverRuntime) {
        WLDFControlRuntimeMBean controlRuntime = serverRuntime.getWLDFRuntime().getWLDFControlRuntime();
        WLDFSystemResourceControlRuntimeMBean control = controlRuntime.lookupSystemResourceControl(ElasticityUtils.WLDFMODULENAME);
        // Undeploying is a no-op when the module was never deployed on this server.
        if (control != null) {
            controlRuntime.destroySystemResourceControl(control);
        }
    }

    /**
     * Retrieves the wldf module deployment template
     *
     * @return The wldf module deployment template
     * @throws IOException Thrown if a problem occurs
     */
    private String getWldfModuleTemplate(ServletContext context) throws IOException {
        BufferedReader reader = null;
        try {
            // Lines are joined with their line breaks dropped, so the template must not rely on
            // newlines between lines.
            reader = new BufferedReader(new InputStreamReader(context.getResourceAsStream("/WEB-INF/wldf.xml")));
            StringBuilder sb = new StringBuilder();
            String text;
            while ((text = reader.readLine()) != null) {
                sb.append(text);
            }

            return sb.toString();
        } finally {
            try {
                if (reader != null) {
                    // A failure on close is swallowed so it cannot hide the result or an earlier
                    // read error.
                    reader.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    private class WldfModuleDeploymentPopulator implements Runnable {

        private ServerRuntimeMBean serverRuntime;
        private String wldfModule;

        private WldfModuleDeploymentPopulator(ServerRuntimeMBean serverRuntime, String wldfModule) {
            this.serverRuntime = serverRuntime;
            this.wldfModule = wldfModule;
        }

        @Override
        public void run() {
            // The old module is always removed first so the create call does not clash with an
            // existing module of the same name.
            undeployWldfModule(serverRuntime);
            if (wldfModule != null) {
                deployWldfModule(serverRuntime, wldfModule);
            }
        }
    }
}
