/*
 * Gives REST resources access to the WebLogic JMX MBean servers and copies attributes between
 * MBeans or plain beans and Jettison JSON objects. Connections to the runtime, domain runtime and
 * edit MBean servers are opened once per partition and kept in a static map. Proxies and the
 * domain bean derived from them are cached as request attributes, so one request reuses them.
 * Property transfer runs through a PropertyNameMapper that pairs JSON names with MBean attribute
 * names: reads either fetch all mapped attributes in one getAttributes call or call getters
 * reflectively, and writes call setters and gather per-field failures into one PropertyExceptions.
 * Other helpers build default model templates from MBean type metadata, fold subsystem health
 * states into one, and aggregate numeric metrics across instances.
 */
package weblogic.management.rest.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.Descriptor;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.composite.CompositeUtil;
import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.AttributeReference;
import org.glassfish.admin.rest.composite.metadata.DefaultBeanReference;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.utils.ExceptionUtil;
import org.glassfish.admin.rest.utils.JsonFilter;
import org.glassfish.admin.rest.utils.JsonUtil;
import org.glassfish.admin.rest.utils.MessageUtil;
import org.glassfish.admin.rest.utils.PropertyException;
import org.glassfish.admin.rest.utils.PropertyExceptions;

import weblogic.health.HealthState;
import weblogic.management.WebLogicMBean;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.internal.MBeanProxy;
import weblogic.management.jmx.MBeanServerInvocationHandler;
import weblogic.management.mbeanservers.MBeanTypeService;
import weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean;
import weblogic.management.mbeanservers.edit.ConfigurationManagerMBean;
import weblogic.management.mbeanservers.edit.EditServiceMBean;
import weblogic.management.mbeanservers.runtime.RuntimeServiceMBean;
import weblogic.management.rest.lib.bean.utils.PartitionUtils;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.RuntimeMBean;
import weblogic.management.runtime.ServerLifeCycleRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public class MBeanUtils {

    private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(MBeanUtils.class);

    /**
     * Prefix of every request attribute key below, so each key is distinct from attribute names
     * that do not start with it.
     */
    private final static String prefix = "weblogic.management.rest.utils.";

    /**
     * Keys under which connections, service proxies and the domain bean are stored with
     * request.setAttribute, so they live only as long as the request.
     */
    private final static String RUNTIME_MS_CONN = prefix + "runtimemsconn";
    private final static String DOMAIN_RUNTIME_MS_CONN = prefix + "domainruntimemsconn";
    private final static String DOMAIN_MBEAN = prefix + "domainmbean";
    private final static String RUNTIME_SERVICE_MBEAN = prefix + "runtimeservicembean";
    private final static String DOMAIN_RUNTIME_SERVICE_MBEAN = prefix + "domainruntimeservicembean";
    private final static String CONFIGURATION_MANAGER_MBEAN = prefix + "configurationmanagermbean";
    private final static String EDIT_SERVICE_MBEAN = prefix + "editservicembean";
    private final static String TYPE_SERVICE_MBEAN = prefix + "typeservicembean";
    /**
     * Key of the per-request map in which average() keeps its running sums and counts.
     */
    private final static String AVERAGE_SUMS = prefix + "averagesums";

    /**
     * Target of new JMX connections. The port starts at 7001 and the host at null until init sets
     * them.
     */
    private static int port = 7001;
    private static String host = null;
    private static String localAddr = null;
    /**
     * Protocol name passed to JMXServiceURL; JMXConnectorFactory looks for its provider in the
     * package set in getMSConn.
     */
    private static String protocol = "wlx";

    /**
     * Opened on first use and kept for the life of the class, one per MBean server and partition,
     * keyed by the service URL path. They are shared by every request of that partition.
     */
    private static final Map<String, MBeanServerConnection> msConns = new HashMap<String, MBeanServerConnection>();

    /**
     * Only changes where later connections go. A connection already cached keeps
     * its original host and port.
     */
    public static void init(int serverPort, String serverHost, String localIPAddr) {
        port = serverPort;
        host = serverHost;
        localAddr = localIPAddr;
    }

    /**
     * Stores the connection as a request attribute, so later calls in the same request skip the
     * partition lookup in getMSConn. Being static and synchronized, it locks the class, like
     * getMSConn.
     */
    public static synchronized MBeanServerConnection getRuntimeMSConn(HttpServletRequest request)
            throws Exception {
        MBeanServerConnection conn = (MBeanServerConnection) request.getAttribute(RUNTIME_MS_CONN);
        if (conn == null) {
            conn = getRuntimeMSConn();
            request.setAttribute(RUNTIME_MS_CONN, conn);
        }
        return conn;
    }

    /**
     * Created lazily on first call for the current partition.
     */
    public static MBeanServerConnection getRuntimeMSConn()
            throws IOException {
        // The JNDI name becomes the last segment of the service URL path built in getMSConn.
        return getMSConn("weblogic.management.mbeanservers.runtime");
    }

    /**
     * Same per-request caching as getRuntimeMSConn(request), for the domain runtime MBean server;
     * getDomainRuntimeService(request) builds its proxy on this connection.
     */
    public static synchronized MBeanServerConnection getDomainRuntimeMSConn(HttpServletRequest request)
            throws Exception {
        MBeanServerConnection conn = (MBeanServerConnection) request.getAttribute(DOMAIN_RUNTIME_MS_CONN);
        if (conn == null) {
            conn = getDomainRuntimeMSConn();
            request.setAttribute(DOMAIN_RUNTIME_MS_CONN, conn);
        }
        return conn;
    }

    public static MBeanServerConnection getDomainRuntimeMSConn()
            throws IOException {
        return getMSConn("weblogic.management.mbeanservers.domainruntime");
    }

    /**
     * Not stored on the request; getEditServiceMBean and getMBeanTypeService wrap it in proxies,
     * which are stored instead.
     */
    public static MBeanServerConnection getDomainEditMBeanServerConnection() throws IOException {
        return getMSConn("weblogic.management.mbeanservers.edit");
    }

    /**
     * The first call for an MBean server and partition opens a JMX connector; later calls return
     * its connection. Synchronized, so concurrent first callers share one connector.
     */
    private static synchronized MBeanServerConnection getMSConn(String jndiName)
            throws IOException {
        // The path keys the cache and is also the service URL path. For partition "p1" and the
        // runtime server it is "/p1/jndi/weblogic.management.mbeanservers.runtime"; with no
        // partition it starts at "/jndi/".
        String partitionName = PartitionUtils.getPartitionName();
        String pname = (partitionName == null) ? "" : "/" + partitionName;
        String path = pname + "/jndi/" + jndiName;
        // The key holds only the partition and JNDI name, so a cache hit returns before host, port
        // or protocol are read.
        MBeanServerConnection conn = msConns.get(path);
        if (conn != null) {
            return conn;
        }
        JMXServiceURL serviceURL = new JMXServiceURL(
                protocol,
                host,
                port,
                path);

        // The request waiting timeout is 5 * 60 * 1000 = 300000 ms, five minutes. The raw
        // Hashtable is the environment map that connect expects.
        Hashtable h = new Hashtable();
        h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
        h.put("jmx.remote.x.request.waiting.timeout", new Long(5 * 60 * 1000));
        // connect creates and opens the connector in one call. If it throws an IOException nothing
        // is cached, so the next call for this path tries again.
        JMXConnector connector = JMXConnectorFactory.connect(serviceURL, h);
        conn = connector.getMBeanServerConnection();
        // Only the connection is stored; later callers never see the connector itself.
        msConns.put(path, conn);
        return conn;
    }

    /**
     * Builds the proxy on the partition-cached connection from getRuntimeMSConn(), so this path
     * does not store the connection on the request. If the object name cannot be parsed, null is
     * returned and nothing is cached.
     */
    public static synchronized RuntimeServiceMBean getRuntimeService(HttpServletRequest request)
            throws Exception {
        RuntimeServiceMBean runtimeService = (RuntimeServiceMBean) request.getAttribute(RUNTIME_SERVICE_MBEAN);
        if (runtimeService == null) {
            try {
                runtimeService = (RuntimeServiceMBean) MBeanServerInvocationHandler.newProxyInstance(
                        getRuntimeMSConn(),
                        new ObjectName(RuntimeServiceMBean.OBJECT_NAME));
                request.setAttribute(RUNTIME_SERVICE_MBEAN, runtimeService);
            } catch (javax.management.MalformedObjectNameException e) {
            }
        }
        return runtimeService;
    }

    /**
     * Cached under DOMAIN_MBEAN until clearDomainMBean removes it, so a change of transaction
     * state within the request is seen only after that reset.
     */
    public static synchronized DomainMBean getDomain(HttpServletRequest request)
            throws Exception {
        DomainMBean domain = (DomainMBean) request.getAttribute(DOMAIN_MBEAN);
        if (domain == null) {
            // When transactionHelper(request).inOurTransaction() is true, the tree comes from the
            // edit service; otherwise it comes from the runtime service. A new helper is built for
            // this check each time.
            if (transactionHelper(request).inOurTransaction()) {
                domain = getEditServiceMBean(request).getDomainConfiguration();
            } else {
                domain = getRuntimeService(request).getDomainConfiguration();
            }
            setDomainMBean(request, domain);
        }
        return domain;
    }

    /**
     * Resolves the admin server from the domain configuration and returns its upload directory as
     * a canonical path. A relative directory name resolves against the process working directory.
     */
    public static String getAdminServerUploadDirectory(HttpServletRequest request) throws Exception {
        DomainMBean domain = getDomain(request);
        String adminServerName = domain.getAdminServerName();
        ServerMBean adminServer = domain.lookupServer(adminServerName);
        String uploadDir = adminServer.getUploadDirectoryName();
        File uploadDirFile = new File(uploadDir);
        // The directory is created with all missing parents when absent; mkdirs returning false is
        // not checked here.
        if (!uploadDirFile.exists()) {
            uploadDirFile.mkdirs();
        }
        return uploadDirFile.getCanonicalPath();
    }

    /**
     * If the proxy cannot be built it is null, and setAttribute with null removes the attribute,
     * so the next call in the request tries again.
     */
    public static synchronized DomainRuntimeServiceMBean getDomainRuntimeService(HttpServletRequest request)
            throws Exception {
        DomainRuntimeServiceMBean domainRuntimeService = (DomainRuntimeServiceMBean) request.getAttribute(
                DOMAIN_RUNTIME_SERVICE_MBEAN);
        if (domainRuntimeService == null) {
            MBeanServerConnection conn = getDomainRuntimeMSConn(request);
            domainRuntimeService = getDomainRuntimeService(conn);
            request.setAttribute(DOMAIN_RUNTIME_SERVICE_MBEAN, domainRuntimeService);
        }
        return domainRuntimeService;
    }

    public static DomainRuntimeMBean getDomainRuntime(HttpServletRequest request)
            throws Exception {
        // Each call goes through the domain runtime service proxy, so getDomainRuntime is a remote
        // JMX call every time.
        return getDomainRuntimeService(request).getDomainRuntime();
    }

    /**
     * Returns null when DomainRuntimeServiceMBean.OBJECT_NAME cannot be parsed as an ObjectName.
     */
    private static DomainRuntimeServiceMBean getDomainRuntimeService(MBeanServerConnection conn) {
        try {
            return (DomainRuntimeServiceMBean) MBeanServerInvocationHandler.newProxyInstance(
                    conn,
                    new ObjectName(DomainRuntimeServiceMBean.OBJECT_NAME));
        } catch (MalformedObjectNameException e) {
            return null;
        }
    }

    /**
     * Recovers the JMX ObjectName behind an MBean reference. A dynamic proxy with an MBeanProxy
     * handler reports its own name, and any other proxy goes to
     * MBeanServerInvocationHandler.getObjectName. A WebLogicMBean that is not a proxy gives its
     * own name, and anything else yields null. cmo must not be null, since getClass is called on
     * it.
     */
    public static ObjectName getObjectName(Object cmo) {
        if (Proxy.isProxyClass(cmo.getClass())) {
            InvocationHandler handler = Proxy.getInvocationHandler(cmo);
            if (handler instanceof MBeanProxy) {
                return ((MBeanProxy) handler).getObjectName();
            }
            return MBeanServerInvocationHandler.getObjectName(cmo);
        } else if (cmo instanceof WebLogicMBean) {
            return ((WebLogicMBean) cmo).getObjectName();
        } else {
            return null;
        }
    }

    /**
     * Any failure is logged against the request and turned into null, so null covers both a server
     * with no life-cycle runtime and a failed lookup.
     */
    public static ServerLifeCycleRuntimeMBean getServerLifeCycleRuntime(HttpServletRequest request, String serverName) {
        try {
            return getDomainRuntimeService(request).getDomainRuntime()
                    .lookupServerLifeCycleRuntime(serverName);
        } catch (Exception e) {
            ExceptionUtil.log(request, e);
            return null;
        }
    }

    /**
     * Null when the lookup throws, finds nothing, or returns a proxy that fails the getName probe.
     * Unlike getServerLifeCycleRuntime, nothing is logged here.
     */
    public static ServerRuntimeMBean getServerRuntime(HttpServletRequest request, String serverName) {
        try {
            ServerRuntimeMBean serverRuntime = getDomainRuntimeService(request).lookupServerRuntime(serverName);
            return (isCallableServerRuntimeMBean(serverRuntime) ? serverRuntime : null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Probes the proxy with a cheap remote call. Any Throwable, Errors included, marks it as not
     * callable and is logged only at debug level.
     */
    private static boolean isCallableServerRuntimeMBean(ServerRuntimeMBean serverRuntime) {
        if (serverRuntime != null) {
            try {
                serverRuntime.getName();
                return true;
            } catch (Throwable e) {
                if (DEBUG.isDebugEnabled()) {
                    DEBUG.debug("isCallableServerRuntimeMBean() exception", e);
                }
            }
        }
        return false;
    }

    /**
     * Keeps only runtimes that pass the getName probe, in the order the domain runtime service
     * lists them, so the result can be shorter than that list.
     */
    public static ServerRuntimeMBean[] getServerRuntimes(HttpServletRequest request)
            throws Exception {
        ArrayList list = new ArrayList();
        for (ServerRuntimeMBean serverRuntime : getDomainRuntimeService(request).getServerRuntimes()) {
            if (isCallableServerRuntimeMBean(serverRuntime)) {
                list.add(serverRuntime);
            }
        }
        return (ServerRuntimeMBean[]) list.toArray(new ServerRuntimeMBean[list.size()]);
    }

    /**
     * Any exception or a null domain bean yields false, so a failed lookup reads the same as
     * production mode being off.
     */
    public static boolean isProductionModeEnabled(HttpServletRequest request) {
        try {
            DomainMBean domainMBean = getDomainRuntimeService(request).getDomainConfiguration();
            if (domainMBean != null && domainMBean.isProductionModeEnabled()) {
                return true;
            }
        } catch (Exception e) {
            if (DEBUG.isDebugEnabled()) {
                DEBUG.debug("isProductionModeEnabled() exception", e);
            }
        }
        return false;
    }

    /**
     * Builds a new helper on every call; this class holds no helper state.
     */
    public static MBeanTransactionHelper transactionHelper(HttpServletRequest request)
            throws Exception {
        return new MBeanTransactionHelper(request);
    }

    public static boolean isConfigLocked(HttpServletRequest request)
            throws Exception {
        // Throws whatever building the helper or querying the lock throws, unlike the boolean
        // helpers above.
        return transactionHelper(request).isConfigLocked();
    }

    /**
     * Removes the cached domain bean, because setAttribute with null removes the attribute, so the
     * next getDomain call chooses again between the edit and runtime trees.
     */
    static void clearDomainMBean(HttpServletRequest request) {
        setDomainMBean(request, null);
    }

    private static void setDomainMBean(HttpServletRequest request, DomainMBean domain) {
        request.setAttribute(DOMAIN_MBEAN, domain);
    }

    /**
     * Reached through the edit service, so the first call in a request also caches the edit
     * service proxy.
     */
    public static ConfigurationManagerMBean getConfigurationManagerMBean(HttpServletRequest request)
            throws Exception {
        ConfigurationManagerMBean mbean = (ConfigurationManagerMBean) request.getAttribute(
                CONFIGURATION_MANAGER_MBEAN);
        if (mbean == null) {
            mbean = getEditServiceMBean(request).getConfigurationManager();
            request.setAttribute(CONFIGURATION_MANAGER_MBEAN, mbean);
        }
        return mbean;
    }

    /**
     * Proxy on the edit MBean server. Unlike getRuntimeService, a malformed object name propagates
     * as an exception.
     */
    public static EditServiceMBean getEditServiceMBean(HttpServletRequest request)
            throws Exception {
        EditServiceMBean mbean = (EditServiceMBean) request.getAttribute(EDIT_SERVICE_MBEAN);
        if (mbean == null) {
            mbean = (EditServiceMBean) MBeanServerInvocationHandler.newProxyInstance(
                    getDomainEditMBeanServerConnection(),
                    new ObjectName(EditServiceMBean.OBJECT_NAME));
            request.setAttribute(EDIT_SERVICE_MBEAN, mbean);
        }
        return mbean;
    }

    /**
     * Proxy on the edit MBean server; fetchTemplate reads ModelMBeanInfo for bean types from it.
     */
    public static MBeanTypeService getMBeanTypeService(HttpServletRequest request)
            throws Exception {
        MBeanTypeService mbean = (MBeanTypeService) request.getAttribute(TYPE_SERVICE_MBEAN);
        if (mbean == null) {
            mbean = (MBeanTypeService) MBeanServerInvocationHandler.newProxyInstance(
                    getDomainEditMBeanServerConnection(),
                    new ObjectName(MBeanTypeService.OBJECT_NAME));
            request.setAttribute(TYPE_SERVICE_MBEAN, mbean);
        }
        return mbean;
    }

    /**
     * Starts from null, so the first integrateHealthState call adopts the server's own state. Each
     * subsystem state that is not skipped then replaces the running result only when it ranks
     * higher.
     */
    public static HealthState getIntegratedHealthState(HttpServletRequest request, ServerRuntimeMBean serverRuntime) {
        HealthState consolidatedHealthState = null;

        consolidatedHealthState = integrateHealthState(consolidatedHealthState, serverRuntime.getHealthState());

        for (HealthState hs : serverRuntime.getSubsystemHealthStates()) {
            // An exception while reading the type or looking up the deployment is ignored, and
            // that state is still folded in.
            try {
                // filter out internal applications
                String mbeanType = hs.getMBeanType();
                if ("ApplicationRuntime".equals(mbeanType)) {
                    String appName = hs.getMBeanName();
                    // getDomain is cached on the request, so checking several applications fetches
                    // the domain bean at most once.
                    AppDeploymentMBean app = getDomain(request)
                            .lookupAppDeployment(appName);
                    if (app != null && app.isInternalApp()) {
                        continue;
                    }
                }

                // skip message-driven EJB health states
                if ("MessageDrivenEJBRuntime".equals(mbeanType)) {
                    continue;
                }
            } catch (Exception e) {
            }

            consolidatedHealthState = integrateHealthState(consolidatedHealthState, hs);
        }

        return consolidatedHealthState;
    }

    /**
     * Returns whichever state ranks higher; on a tie the previous one is kept. The state code
     * indexes severityMap, so it must lie in 0..4 or ArrayIndexOutOfBoundsException is thrown.
     * Once previousHealthState is set, newHealthState must not be null.
     */
    public static HealthState integrateHealthState(HealthState previousHealthState, HealthState newHealthState) {
        int[] severityMap = new int[]{
                HealthState.HEALTH_OK,
                HealthState.HEALTH_WARN,
                HealthState.HEALTH_CRITICAL,
                HealthState.HEALTH_OVERLOADED,
                HealthState.HEALTH_FAILED};
        // Null means nothing has been folded yet; the new state is returned as is, even when it is
        // null.
        if (previousHealthState == null) {
            return newHealthState;
        }
        // Compares the ranks severityMap assigns to the two codes, e.g. codes 1 and 3 compare
        // severityMap[1] with severityMap[3].
        int previousHealthSeverity = severityMap[previousHealthState.getState()];
        int newHealthStateSeverity = severityMap[newHealthState.getState()];
        if (newHealthStateSeverity > previousHealthSeverity) {
            return newHealthState;
        } else {
            return previousHealthState;
        }
    }

    /**
     * Builds a RestModel filled with defaults. A class-level DefaultBeanReference names the bean
     * type to use by default, and AttributeReference on accessors names other types or attributes.
     * Defaults come from the "defaultValue" descriptor field in the type service's ModelMBeanInfo.
     * Setters that take a RestModel get a recursively built template, and List setters with no
     * default get an empty list.
     */
    public static <T extends RestModel> T fetchTemplate(HttpServletRequest request, Class<T> modelIface)
            throws Exception {
        T model = CompositeUtil.instance().getModel(modelIface);
        model.allFieldsSet();
        // Fetched before the annotation check, so the type service proxy is created and cached
        // even for models with no references.
        MBeanTypeService typeService = getMBeanTypeService(request);
        String defaultBean = null;
        ModelMBeanInfo beanRefMBeanInfo = null;

        if (modelIface.isAnnotationPresent(DefaultBeanReference.class)) {
            DefaultBeanReference beanRef = modelIface.getAnnotation(DefaultBeanReference.class);
            defaultBean = beanRef.bean();
            if (defaultBean != null) {
                // The default type's info is fetched once here and reused for every setter that
                // maps to it.
                beanRefMBeanInfo = typeService.getMBeanInfo(defaultBean);
            }
        }

        // First pass: maps each property name (the accessor name minus "get" or "set") to a bean
        // type and attribute. An empty bean falls back to the default bean, and an empty attribute
        // to the property name. Entries with no resolvable bean are dropped. Example: getPort
        // annotated with attribute "ListenPort" and default bean "X" maps "Port" to {"X",
        // "ListenPort"}.
        Map<String, String[]> attrRefMap = new HashMap<String, String[]>();
        for (Method method : modelIface.getMethods()) {
            String name = method.getName();
            if (name.startsWith("get") || name.startsWith("set")) {
                String attrFromModel = name.substring(3);
                if (method.isAnnotationPresent(AttributeReference.class)) {
                    AttributeReference attrRef = method.getAnnotation(AttributeReference.class);
                    String bean = attrRef.bean();
                    String attribute = attrRef.attribute();
                    if (bean.isEmpty()) {
                        bean = defaultBean;
                    }
                    if (bean != null) {
                        if (attribute.isEmpty()) {
                            attribute = attrFromModel;
                        }
                        attrRefMap.put(attrFromModel, new String[]{bean, attribute});
                    }
                }
            }
        }

        // Second pass: only setters are invoked. getParameterTypes()[0] requires each setter to
        // take at least one parameter.
        for (Method method : modelIface.getMethods()) {
            String name = method.getName();
            if (name.startsWith("set")) {
                Class type = method.getParameterTypes()[0];

                if (RestModel.class.isAssignableFrom(type)) {
                    // Recurses with the parameter's class, so a nested model gets its own
                    // annotations and defaults.
                    RestModel subModel = fetchTemplate(request, type);
                    method.invoke(model, subModel);
                } else {
                    boolean defaultValueSet = false;
                    String attrFromModel = name.substring(3);
                    String bean, attribute;
                    // A property with no AttributeReference falls back to the default bean and its
                    // own name.
                    if (attrRefMap.containsKey(attrFromModel)) {
                        bean = attrRefMap.get(attrFromModel)[0];
                        attribute = attrRefMap.get(attrFromModel)[1];
                    } else {
                        bean = defaultBean;
                        attribute = attrFromModel;
                    }

                    if (bean != null) {
                        Object defaultValue;
                        // Other bean types are fetched from the type service for each setter that
                        // names them.
                        if (bean.equals(defaultBean)) {
                            defaultValue = getDefaultValue(beanRefMBeanInfo, attribute);
                        } else {
                            ModelMBeanInfo attrRefMBeanInfo = typeService.getMBeanInfo(bean);
                            defaultValue = getDefaultValue(attrRefMBeanInfo, attribute);
                        }
                        if (defaultValue != null) {
                            // MBean defaults for list properties come back as arrays and are
                            // copied element by element, e.g. String[] {"a", "b"} becomes a list
                            // of "a" and "b". Any other value is passed unchanged, so its type
                            // must fit the setter or invoke throws IllegalArgumentException.
                            if (List.class.isAssignableFrom(type) && defaultValue.getClass().isArray()) {
                                List<Object> list = new ArrayList<Object>();
                                for (int i = 0; i < Array.getLength(defaultValue); i++) {
                                    list.add(Array.get(defaultValue, i));
                                }
                                method.invoke(model, list);
                            } else {
                                method.invoke(model, defaultValue);
                            }
                            defaultValueSet = true;
                        }
                    }

                    // Lists never stay null without a default; setters of other types with no
                    // default are not called.
                    if (!defaultValueSet && List.class.isAssignableFrom(type)) {
                        method.invoke(model, new ArrayList());
                    }
                }
            }
        }
        return model;
    }

    /**
     * Null when the info or attribute name is null, the attribute is unknown, it has no
     * descriptor, or the descriptor lacks the "defaultValue" field.
     */
    private static Object getDefaultValue(ModelMBeanInfo mbeanInfo, String attribute)
            throws Exception {
        if (mbeanInfo != null && attribute != null) {
            ModelMBeanAttributeInfo attrInfo = mbeanInfo.getAttribute(attribute);
            if (attrInfo != null) {
                Descriptor descriptor = attrInfo.getDescriptor();
                if (descriptor != null) {
                    return descriptor.getFieldValue("defaultValue");
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Single shared name: the JSON key is the name as given, and the attribute is the same name
     * with its first letter capitalized, e.g. "listenPort" reads "ListenPort". No filter is
     * applied.
     */
    public static void fetchProperty(
            HttpServletRequest request, JSONObject jsonObject, Object mbean, String sharedProperty)
            throws Exception {
        fetchProperty(request, null, jsonObject, mbean, sharedProperty);
    }

    public static void fetchProperty(
            HttpServletRequest request, JsonFilter.Scope filter,
            JSONObject jsonObject, Object mbean, String sharedProperty)
            throws Exception {

        fetchProperties(request, filter,
                jsonObject, mbean, new String[]{sharedProperty},
                null, null);
    }

    /**
     * Separate names: jsonProperty is the JSON key and mbeanProperty the attribute name, used as
     * given with no capitalization.
     */
    public static void fetchProperty(
            HttpServletRequest request, JSONObject jsonObject, Object mbean,
            String jsonProperty, String mbeanProperty)
            throws Exception {
        fetchProperty(request, null, jsonObject, mbean, jsonProperty, mbeanProperty);
    }

    public static void fetchProperty(
            HttpServletRequest request, JsonFilter.Scope filter, JSONObject jsonObject, Object mbean,
            String jsonProperty, String mbeanProperty)
            throws Exception {

        fetchProperties(request, filter,
                jsonObject, mbean, null,
                new String[]{jsonProperty},
                new String[]{mbeanProperty});
    }

    /**
     * Every fetch overload leads to the seven-argument fetchProperties, with null for the filter
     * and for whichever name arrays were not given.
     */
    public static void fetchProperties(
            HttpServletRequest request, JSONObject jsonObject, Object mbean, String[] sharedProperties)
            throws Exception {
        fetchProperties(request, null, jsonObject, mbean, sharedProperties);
    }

    public static void fetchProperties(
            HttpServletRequest request, JsonFilter.Scope filter, JSONObject jsonObject, Object mbean, String[] sharedProperties)
            throws Exception {

        fetchProperties(request, filter,
                jsonObject, mbean, sharedProperties,
                null, null);
    }

    public static void fetchProperties(
            HttpServletRequest request, JSONObject jsonObject, Object mbean,
            String[] jsonProperties, String[] mbeanProperties)
            throws Exception {
        fetchProperties(request, null, jsonObject, mbean, jsonProperties, mbeanProperties);
    }

    public static void fetchProperties(
            HttpServletRequest request, JsonFilter.Scope filter, JSONObject jsonObject, Object mbean,
            String[] jsonProperties, String[] mbeanProperties)
            throws Exception {

        fetchProperties(request, filter,
                jsonObject, mbean, null,
                jsonProperties, mbeanProperties);
    }

    public static void fetchProperties(
            HttpServletRequest request, JSONObject jsonObject, Object mbean,
            String[] sharedProperties, String[] jsonProperties, String[] mbeanProperties)
            throws Exception {
        fetchProperties(request, null, jsonObject, mbean, sharedProperties, jsonProperties, mbeanProperties);
    }

    /**
     * Reads the mapped properties and writes them into jsonObject. A WebLogicMBean is read over
     * JMX in one getAttributes round trip; any other object is read through its public getters. A
     * filter drops JSON names before anything is read.
     */
    public static void fetchProperties(
            HttpServletRequest request, JsonFilter.Scope filter, JSONObject jsonObject, Object mbean,
            String[] sharedProperties, String[] jsonProperties, String[] mbeanProperties)
            throws Exception {
        // Checked before the mapper is built, so a null target fails fast with a named argument
        // instead of a NullPointerException deeper in.
        if (jsonObject == null) {
            throw new IllegalArgumentException("No JSONObject specified");
        }
        if (mbean == null) {
            throw new IllegalArgumentException("No MBean specified");
        }
        PropertyNameMapper propertyNameMapper =
                new PropertyNameMapper(filter, sharedProperties, jsonProperties, mbeanProperties);
        if (mbean instanceof WebLogicMBean) {
            fetchMBeanProperties(request, jsonObject, (WebLogicMBean) mbean, propertyNameMapper);
        } else {
            fetchBeanProperties(request, jsonObject, mbean, propertyNameMapper);
        }
    }

    /**
     * Reads RuntimeMBean instances from the domain runtime server and other WebLogicMBeans from
     * the runtime server, using the partition-cached connections rather than the request-cached
     * ones. getAttributes leaves unreadable attributes out of its result, so their JSON keys are
     * not written.
     */
    private static void fetchMBeanProperties(HttpServletRequest request, JSONObject jsonObject, WebLogicMBean mbean,
                                             PropertyNameMapper propertyNameMapper)
            throws Exception {
        MBeanServerConnection conn = (mbean instanceof RuntimeMBean ?
                getDomainRuntimeMSConn() : getRuntimeMSConn());
        // Copies the mapper's attribute names, a key-set view, into the array getAttributes
        // expects.
        String[] mbeanProps = propertyNameMapper.getMbeanPropertyNames().toArray(new String[0]);
        copyMBeanAttrs(jsonObject, propertyNameMapper, conn.getAttributes(getObjectName(mbean), mbeanProps));
    }

    /**
     * Each JSON name is matched to a public getX or isX method; names with no such method are
     * skipped without error.
     */
    private static void fetchBeanProperties(HttpServletRequest request, JSONObject jsonObject, Object bean,
                                            PropertyNameMapper propertyNameMapper)
            throws Exception {
        Map<String, Method> getters = getGetters(propertyNameMapper, bean.getClass());
        for (String jsonPropertyName : propertyNameMapper.getJsonPropertyNames()) {
            Method method = getters.get(jsonPropertyName);
            if (method != null) {
                // getJsonValue turns array results into JSONArrays before they are stored.
                JsonUtil.put(jsonObject, jsonPropertyName, getJsonValue(method.invoke(bean)));
            }
        }
    }

    /**
     * Shared names only, no filter, on the partition-cached domain runtime connection.
     */
    public static void fetchMBeanAttributes(HttpServletRequest request, JSONObject jsonObject,
                                            ObjectName objectName, String[] sharedProperties)
            throws Exception {
        fetchMBeanAttributes(request, null, jsonObject, getDomainRuntimeMSConn(), objectName, sharedProperties, null,
                null);
    }

    /**
     * Reads named attributes of any ObjectName over the given connection, with no WebLogicMBean
     * check and no null checks on its arguments.
     */
    public static void fetchMBeanAttributes(
            HttpServletRequest request, JsonFilter.Scope filter, JSONObject jsonObject, MBeanServerConnection connection,
            ObjectName objectName, String[] sharedProperties, String[] jsonProperties, String[] mbeanProperties)
            throws Exception {
        PropertyNameMapper propertyNameMapper = new PropertyNameMapper(
                filter, sharedProperties, jsonProperties, mbeanProperties);
        String[] mbeanProps = propertyNameMapper.getMbeanPropertyNames().toArray(new String[0]);
        copyMBeanAttrs(jsonObject, propertyNameMapper, connection.getAttributes(objectName, mbeanProps));
    }

    /**
     * Writes each returned attribute under its JSON name. With two JSON names mapped to one
     * attribute, only the JSON name added last is written, since the reverse map keeps one entry
     * per attribute.
     */
    private static void copyMBeanAttrs(JSONObject jsonObject, PropertyNameMapper propertyNameMapper, AttributeList attrs)
            throws Exception {
        for (Object genericAttr : attrs) {
            Attribute attr = (Attribute) genericAttr;
            String jsonPropertyName = propertyNameMapper.getJsonPropertyName(attr.getName());
            Object mbeanValue = attr.getValue();
            // An ObjectName value is written as its "Name" key property, e.g.
            // "com.bea:Name=myserver,Type=Server" becomes "myserver"; a name without that key
            // gives null. ObjectNames inside arrays are not reduced.
            if (mbeanValue instanceof ObjectName) {
                mbeanValue = ((ObjectName) mbeanValue).getKeyProperty("Name");
            }
            JsonUtil.put(jsonObject, jsonPropertyName, getJsonValue(mbeanValue));
        }
    }

    /**
     * How getMetrics combines one instance's value with the value already aggregated for the same
     * key.
     */
    public enum AggregationType {SUM, MAX, MIN, AVERAGE};
    /**
     * Called once per instance with the same aggregateMetrics object. It reads the shared
     * attributes of the runtime MBean from the domain runtime server and writes the raw values
     * into instanceMetrics when one is given. It folds Integer and Long values into
     * aggregateMetrics when one is given, and leaves values of other types out of the aggregate.
     * The first value seen for a key is stored as is.
     */
    public static void getMetrics(AggregationType aggregationType, HttpServletRequest request, JsonFilter.Scope filter,
                                  JSONObject aggregateMetrics, JSONObject instanceMetrics,
                                  RuntimeMBean mbean, String[] sharedProperties)
            throws Exception {
        MBeanServerConnection conn = getDomainRuntimeMSConn();
        PropertyNameMapper propertyNameMapper =
                new PropertyNameMapper(filter, sharedProperties, null, null);
        String[] mbeanProps = propertyNameMapper.getMbeanPropertyNames().toArray(new String[0]);

        // As in copyMBeanAttrs, unreadable attributes are absent. Values are written raw:
        // ObjectNames are not reduced and arrays are not converted.
        for (Object genericAttr : conn.getAttributes(getObjectName(mbean),mbeanProps)) {
            Attribute attr = (Attribute) genericAttr;
            String jsonPropertyName = propertyNameMapper.getJsonPropertyName(attr.getName());
            Object mbeanValue = attr.getValue();
            if (instanceMetrics != null) {
                JsonUtil.put(instanceMetrics, jsonPropertyName, mbeanValue);
            }
            if (aggregateMetrics != null) {
                if (mbeanValue instanceof Integer) {
                    // SUM on ints wraps on overflow, e.g. 2000000000 + 2000000000 gives a negative
                    // int.
                    int newValue = ((Integer)mbeanValue).intValue();
                    int curValue = newValue;
                    if (aggregateMetrics.has(jsonPropertyName)) {
                        curValue = aggregateMetrics.getInt(jsonPropertyName);
                        switch (aggregationType) {
                            case SUM:
                                curValue += newValue;
                                break;
                            case MAX:
                                curValue = (newValue > curValue ? newValue : curValue);
                                break;
                            case MIN:
                                curValue = (newValue < curValue ? newValue : curValue);
                                break;
                            // The mean of all values so far, by integer division. Values 2, 4, 7
                            // give 3, then 13/3 = 4.
                            case AVERAGE:
                                curValue = (int) average(request, aggregateMetrics, jsonPropertyName, curValue, newValue);
                                break;
                        }
                    }
                    // The aggregate is written on every call, including the first one for a key,
                    // which seeds it with the value read.
                    JsonUtil.put(aggregateMetrics,jsonPropertyName,Integer.valueOf(curValue));
                } else if (mbeanValue instanceof Long) {
                    // Mirrors the Integer branch in long arithmetic.
                    long newValue = ((Long)mbeanValue).longValue();
                    long curValue = newValue;
                    if (aggregateMetrics.has(jsonPropertyName)) {
                        curValue = aggregateMetrics.getLong(jsonPropertyName);
                        switch (aggregationType) {
                            case SUM:
                                curValue += newValue;
                                break;
                            case MAX:
                                curValue = (newValue > curValue ? newValue : curValue);
                                break;
                            case MIN:
                                curValue = (newValue < curValue ? newValue : curValue);
                                break;
                            case AVERAGE:
                                // Same running mean as the Integer case, without the narrowing
                                // cast.
                                curValue = average(request, aggregateMetrics, jsonPropertyName, curValue, newValue);
                                break;
                        }
                    }
                    JsonUtil.put(aggregateMetrics,jsonPropertyName,Long.valueOf(curValue));
                }
            }
        }
    }

    /**
     * The aggregate holds only the mean, so the sum and count of the values folded into each
     * aggregate property are kept for the request, beside the other per-request state.
     */
    private static long average(HttpServletRequest request, JSONObject aggregateMetrics, String property,
                                long mean, long value) {
        // Sums are keyed first by the identity of the aggregate object, so two aggregates in one
        // request keep separate sums even when their contents are equal, and then by property
        // name.
        Map<JSONObject, Map<String, long[]>> sums =
                (Map<JSONObject, Map<String, long[]>>) request.getAttribute(AVERAGE_SUMS);
        if (sums == null) {
            sums = new IdentityHashMap<JSONObject, Map<String, long[]>>();
            request.setAttribute(AVERAGE_SUMS, sums);
        }
        Map<String, long[]> propertySums = sums.get(aggregateMetrics);
        if (propertySums == null) {
            propertySums = new HashMap<String, long[]>();
            sums.put(aggregateMetrics, propertySums);
        }
        // Each entry is {sum, count}. Example: values 10, 20, 40. The first seeds the aggregate
        // with 10. The second finds no entry, makes {10, 1}, adds 20 to get {30, 2}, and returns
        // 15. The third makes {70, 3} and returns 23. After the first call, the mean argument is
        // ignored and the stored sum decides.
        long[] sum = propertySums.get(property);
        if (sum == null) {
            // the first value seeded the aggregate
            sum = new long[] {mean, 1};
            propertySums.put(property, sum);
        }
        sum[0] += value;
        sum[1]++;
        // Integer division truncates toward zero, e.g. 70 / 3 = 23 and -7 / 2 = -3.
        return sum[0] / sum[1];
    }

    /**
     * Every update overload leads to the seven-argument updateProperties. Here scope is a plain
     * string that only prefixes field names in error reports; no filter is applied on writes.
     */
    public static void updateProperty(
            HttpServletRequest request, JSONObject jsonObject, Object mbean, String sharedProperty)
            throws Exception {
        updateProperty(request, null, jsonObject, mbean, sharedProperty);
    }

    public static void updateProperty(
            HttpServletRequest request, String scope, JSONObject jsonObject, Object mbean, String sharedProperty)
            throws Exception {

        updateProperties(request, scope,
                jsonObject, mbean, new String[]{sharedProperty},
                null, null);
    }

    public static void updateProperty(
            HttpServletRequest request, JSONObject jsonObject, Object mbean,
            String jsonProperty, String mbeanProperty)
            throws Exception {
        updateProperty(request, null, jsonObject, mbean, jsonProperty, mbeanProperty);
    }

    public static void updateProperty(
            HttpServletRequest request, String scope, JSONObject jsonObject, Object mbean,
            String jsonProperty, String mbeanProperty)
            throws Exception {

        updateProperties(request, scope,
                jsonObject, mbean, null,
                new String[]{jsonProperty},
                new String[]{mbeanProperty});
    }

    public static void updateProperties(
            HttpServletRequest request, JSONObject jsonObject, Object mbean, String[] sharedProperties)
            throws Exception {
        updateProperties(request, null, jsonObject, mbean, sharedProperties);
    }

    public static void updateProperties(
            HttpServletRequest request, String scope, JSONObject jsonObject, Object mbean, String[] sharedProperties)
            throws Exception {

        updateProperties(request, scope,
                jsonObject, mbean, sharedProperties,
                null, null);
    }

    public static void updateProperties(
            HttpServletRequest request, JSONObject jsonObject, Object mbean,
            String[] jsonProperties, String[] mbeanProperties)
            throws Exception {
        updateProperties(request, null, jsonObject, mbean, jsonProperties, mbeanProperties);
    }

    public static void updateProperties(
            HttpServletRequest request, String scope, JSONObject jsonObject, Object mbean,
            String[] jsonProperties, String[] mbeanProperties)
            throws Exception {

        updateProperties(request, scope,
                jsonObject, mbean, null,
                jsonProperties, mbeanProperties);
    }

    public static void updateProperties(
            HttpServletRequest request, JSONObject jsonObject, Object mbean,
            String[] sharedProperties, String[] jsonProperties, String[] mbeanProperties)
            throws Exception {
        updateProperties(request, null, jsonObject, mbean, sharedProperties, jsonProperties, mbeanProperties);
    }

    /**
     * Writes values from jsonObject into the bean through its public setters. Only JSON names
     * present in the object are touched. A present name with no setter ends the call at once with
     * IllegalArgumentException, possibly after earlier setters have run. Setter failures are
     * collected and thrown together after the loop, so one bad field does not stop the others.
     */
    public static void updateProperties(
            HttpServletRequest request, String scope, JSONObject jsonObject, Object mbean,
            String[] sharedProperties, String[] jsonProperties, String[] mbeanProperties)
            throws Exception {
        PropertyExceptions pes = new PropertyExceptions();
        PropertyNameMapper propertyNameMapper =
                new PropertyNameMapper(null, sharedProperties, jsonProperties, mbeanProperties);
        Map<String, Method> setters = getSetters(propertyNameMapper, mbean.getClass());
        Iterator iterator = propertyNameMapper.getJsonPropertyNames().iterator();
        while (iterator.hasNext()) {
            String jsonPropertyName = (String)iterator.next();
            if (jsonObject.has(jsonPropertyName)) {
                Method method = setters.get(jsonPropertyName);
                if (method == null) {
                    throw new IllegalArgumentException(
                            MessageUtil.formatter(request).
                                    msgUnsupportedBeanProperty(
                                            propertyNameMapper.getMbeanPropertyName(jsonPropertyName)));
                }
                // Field label for error reports, e.g. scope "server" and key "listenPort" give
                // "server.listenPort".
                String field = (scope != null ? (scope + "." + jsonPropertyName) : jsonPropertyName);
                try {
                    // A JSON null becomes a Java null. For a primitive parameter, invoke then
                    // fails, and invokeSetter reports that as a PropertyException.
                    Object jsonValue = (jsonObject.isNull(jsonPropertyName) ?
                            null : jsonObject.get(jsonPropertyName));
                    copyProperty(field, jsonValue, mbean, method);
                } catch (PropertyException pe) {
                    pes.add(pe);
                }
            }
        }
        // One PropertyExceptions carries every failed field, so the caller can report them all at
        // once.
        if (pes.getPropertyExceptions().size() > 0) {
            throw pes;
        }
    }

    /**
     * A JSONArray becomes a typed Java array and an Enum becomes its toString. Every other value,
     * including strings, numbers and nested JSONObjects, reaches the setter unchanged, so the
     * setter must accept the Jettison type or one invoke can convert to.
     */
    private static void copyProperty(String field, Object jsonValue, Object mbean, Method setter)
            throws Exception {
        java.lang.reflect.Type paramType = setter.getGenericParameterTypes()[0];
        Class paramClass = setter.getParameterTypes()[0];
        Object mbeanValue = null;
        if (jsonValue instanceof JSONArray) {
            mbeanValue = getMBeanArrayValue(paramType, (JSONArray)jsonValue);
            invokeSetter(field, setter, mbean, mbeanValue);
        } else if (jsonValue instanceof Enum) {
            mbeanValue = jsonValue.toString();
            invokeSetter(field, setter, mbean, mbeanValue);
        } else {
            mbeanValue = jsonValue;
            invokeSetter(field, setter, mbean, mbeanValue);
        }
    }

    /**
     * Builds an array of the parameter's component type and stores each JSON element in it.
     * Array.set throws IllegalArgumentException on a mismatch, e.g. a JSON string into an int[].
     * Errors here arise before invokeSetter, so they leave updateProperties as they are, not as
     * PropertyExceptions.
     */
    private static Object getMBeanArrayValue(java.lang.reflect.Type paramType, JSONArray array)
            throws Exception {
        java.lang.reflect.Type type = ((Class)paramType).getComponentType();
        Object values = Array.newInstance((Class)type, array.length());
        for (int i = 0; i < array.length(); i++) {
            Array.set(values, i, array.get(i));
        }
        return values;
    }

    /**
     * Any failure, including the InvocationTargetException that wraps a setter's own exception, is
     * unwrapped to its deepest cause, whose localized message is reported under the field name.
     */
    private static void invokeSetter(String field, Method setter, Object mbean, Object mbeanValue)
            throws Exception {
        try {
            setter.invoke(mbean, mbeanValue);
        } catch (Throwable e) {
            Throwable t = e;
            while (t.getCause() != null) {
                t = t.getCause();
            }
            throw new PropertyException(field, t.getLocalizedMessage(), t);
        }
    }

    /**
     * For each JSON name, takes the first public method named "set" plus the attribute name in
     * getMethods order. Parameter count and type are not checked, so with overloads the one chosen
     * depends on that order.
     */
    private static Map<String, Method> getSetters(PropertyNameMapper propertyNameMapper, Class<?> clazz) {
        Map<String, Method> setters = new HashMap<String, Method>();
        Method[] methods = clazz.getMethods();
        for (String jsonPropertyName : propertyNameMapper.getJsonPropertyNames()) {
            String mbeanPropertyName = propertyNameMapper.getMbeanPropertyName(jsonPropertyName);
            String setName = "set" + mbeanPropertyName;
            for (Method method : methods) {
                String name = method.getName();
                if (setName.equals(name)) {
                    setters.put(jsonPropertyName, method);
                    break;
                }
            }
        }
        return setters;
    }

    /**
     * Same lookup for reads, accepting either "get" or "is" plus the attribute name, whichever
     * getMethods lists first.
     */
    private static Map<String, Method> getGetters(PropertyNameMapper propertyNameMapper, Class<?> clazz) {
        Map<String, Method> getters = new HashMap<String, Method>();
        Method[] methods = clazz.getMethods();
        for (String jsonPropertyName : propertyNameMapper.getJsonPropertyNames()) {
            String mbeanPropertyName = propertyNameMapper.getMbeanPropertyName(jsonPropertyName);
            String getName = "get" + mbeanPropertyName;
            String isName = "is" + mbeanPropertyName;
            for (Method method : methods) {
                String name = method.getName();
                if (getName.equals(name) || isName.equals(name)) {
                    getters.put(jsonPropertyName, method);
                    break;
                }
            }
        }
        return getters;
    }

    /**
     * Converts arrays, primitive and nested ones included, into JSONArrays recursively, e.g.
     * int[][] {{1, 2}, {3}} becomes [[1,2],[3]]. Other values, null included, are returned as is.
     */
    private static Object getJsonValue(Object beanValue) throws Exception {
        if (beanValue != null && beanValue.getClass().isArray()) {
            JSONArray jsonArrayValue = new JSONArray();
            for (int i = 0; i < Array.getLength(beanValue); i++) {
                jsonArrayValue.put(getJsonValue(Array.get(beanValue, i)));
            }
            return jsonArrayValue;
        } else {
            return beanValue;
        }
    }

    /**
     * Upper-cases only the first character, e.g. "listenPort" becomes "ListenPort"; null and empty
     * strings pass through.
     */
    private static String capitalize(String name) {
        if (name == null || name.length() == 0) {
            return name;
        }
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * Two-way map between JSON property names and MBean attribute names. A filter, when given,
     * decides for each JSON name whether its pair is kept. Both maps are HashMaps, so names come
     * back in no fixed order.
     */
    private static class PropertyNameMapper {

        private Map<String, String> jsonToMbeanMap = new HashMap<String, String>();
        private Map<String, String> mbeanToJsonMap = new HashMap<String, String>();

        private PropertyNameMapper(JsonFilter.Scope filter, String[] sharedPropertyNames) {
            init(filter, sharedPropertyNames, null, null);
        }

        private PropertyNameMapper(JsonFilter.Scope filter, String[] sharedPropertyNames,
                                   String[] jsonPropertyNames, String[] mbeanPropertyNames) {
            init(filter, sharedPropertyNames, jsonPropertyNames, mbeanPropertyNames);
        }

        /**
         * Shared names map to their capitalized form, and explicit pairs map position by position.
         * Example: shared {"name"}, json {"port"}, mbean {"ListenPort"} give name to Name and port
         * to ListenPort.
         */
        private void init(JsonFilter.Scope filter, String[] sharedPropertyNames,
                          String[] jsonPropertyNames, String[] mbeanPropertyNames) {
            if (sharedPropertyNames != null) {
                for (String sharedPropertyName : sharedPropertyNames) {
                    addPropertyNameMapping(filter, sharedPropertyName, capitalize(sharedPropertyName));
                }
            }
            if (jsonPropertyNames == null && mbeanPropertyNames == null) {
                return;
            }
            // The two explicit arrays must both be null or have equal length. This is checked
            // after the shared names are added, but a failure still throws from the constructor.
            if (jsonPropertyNames == null || mbeanPropertyNames == null ||
                    jsonPropertyNames.length != mbeanPropertyNames.length) {
                throw new IllegalArgumentException("jsonPropertyNames an mbeanPropertyNames must both be null " +
                        "or must be not null and of the same length");
            }
            for (int i = 0; i < jsonPropertyNames.length; i++) {
                addPropertyNameMapping(filter, jsonPropertyNames[i], mbeanPropertyNames[i]);
            }
        }

        /**
         * Returns a live key-set view; callers copy it with toArray before passing it to
         * getAttributes.
         */
        private Set<String> getMbeanPropertyNames() {
            return mbeanToJsonMap.keySet();
        }

        private Set<String> getJsonPropertyNames() {
            return jsonToMbeanMap.keySet();
        }

        private String getMbeanPropertyName(String jsonPropertyName) {
            return jsonToMbeanMap.get(jsonPropertyName);
        }

        private String getJsonPropertyName(String mbeanPropertyName) {
            return mbeanToJsonMap.get(mbeanPropertyName);
        }

        /**
         * A later pair with the same name overwrites the earlier one in that map. The filter tests
         * only the JSON name.
         */
        private void addPropertyNameMapping(JsonFilter.Scope filter, String jsonPropertyName, String mbeanPropertyName) {
            if (filter == null || filter.include(jsonPropertyName)) {
                jsonToMbeanMap.put(jsonPropertyName, mbeanPropertyName);
                mbeanToJsonMap.put(mbeanPropertyName, jsonPropertyName);
            }
        }
    }

}
