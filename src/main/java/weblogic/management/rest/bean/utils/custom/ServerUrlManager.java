/*
 * Keeps a map from each domain server's name to its HTTP URL for the current partition and keeps
 * it in step with server connects and disconnects. The first call to getServerUrl or
 * getServerNames builds the map from the domain's server configuration and registers one connect
 * listener and one disconnect listener. After that, the listeners add or remove entries in that
 * same shared map. Servers whose URL lookup fails are left out, so lookups for them return null.
 */
package weblogic.management.rest.bean.utils.custom;

import java.lang.annotation.Annotation;
import java.rmi.UnknownHostException;
import java.security.AccessController;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.glassfish.admin.rest.debug.DebugLogger;

import weblogic.management.configuration.ServerMBean;
import weblogic.management.provider.ManagementService;
import weblogic.management.rest.lib.bean.utils.PartitionUtils;
import weblogic.protocol.ConnectMonitorFactory;
import weblogic.protocol.URLManagerService;
import weblogic.rmi.extensions.ConnectEvent;
import weblogic.rmi.extensions.ConnectListener;
import weblogic.rmi.extensions.DisconnectEvent;
import weblogic.rmi.extensions.DisconnectListener;
import weblogic.rmi.extensions.ServerDisconnectEvent;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;
import weblogic.server.GlobalServiceLocator;

/**
 * Used to determine a managed server's base URL.
 * 
 *
 */
public class ServerUrlManager
{
    private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ServerUrlManager.class);
    /**
     * The kernel identity is obtained once and is used to get runtime access to the domain
     * configuration when the map is built.
     */
    private static final AuthenticatedSubject kernelId = (AuthenticatedSubject) AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction());
    /**
     * Built once by initialize(), then changed in place by the connect and disconnect listeners
     * while requests read it, so it is a concurrent map.
     */
    private static volatile Map<String, String> serverUrls = null;

    public static String getServerUrl(String svrName) throws Exception {
        // Returns null for a server that has no entry, for example one that disconnected or whose
        // URL could not be found.
        return getServerUrls().get(svrName);
    }

    public static Set<String> getServerNames() throws Exception {
        // ConcurrentHashMap's keySet is a live view, so later connects and disconnects show up in
        // a set that was already returned.
        return getServerUrls().keySet();
    }

    /**
     * The null check here takes no lock; initialize() checks again under the class lock, sets the
     * map and returns it.
     */
    private static Map<String, String> getServerUrls() throws Exception {
        if (serverUrls == null) { serverUrls = initialize(); }
        return serverUrls;
    }

    private static synchronized Map<String, String> initialize() throws Exception {
        if (serverUrls != null) { return serverUrls; }
        if (DEBUG.isDebugEnabled()) { DEBUG.debug("initializing all servers"); }
        // The map is filled locally and assigned to the field only after the listeners are
        // registered, so callers that skip the lock never see a half-built map.
        Map<String, String> svrUrls = new ConcurrentHashMap<>();
        for (ServerMBean server :
            ManagementService.getRuntimeAccess(kernelId).getDomain().getServers()) {
            addServerUrl(svrUrls, server.getName());
        }
        registerListener();
        serverUrls = svrUrls;
        return svrUrls;
    }

    private static URLManagerService getURLManagerService() {
        return GlobalServiceLocator.getServiceLocator().getService(URLManagerService.class, new Annotation[0]);
    }

    private static void addServerUrl(Map<String, String> svrUrls, String svrName) throws Exception {
        // A duplicate connect event keeps the URL already stored and does not refresh it.
        if (svrUrls.containsKey(svrName)) {
            if (DEBUG.isDebugEnabled()) {
                DEBUG.debug("server already added: " + svrName + ", url: " + svrUrls.get(svrName));
            }
            return;
        }
        String partitionName = PartitionUtils.getPartitionName();
        // A null result and an UnknownHostException are both only logged and leave the server out
        // of the map; any other exception reaches the caller.
        try {
          weblogic.management.utils.PartitionUtils.URLInfo urlInfo =
              weblogic.management.utils.PartitionUtils.findPartitionHttpURL(partitionName, svrName);
          if (urlInfo == null) {
              if (DEBUG.isDebugEnabled()) {
                  DEBUG.debug("couldn't get url for server: " + svrName + ", partition: " + partitionName);
              }
          }
          else {
              String url = urlInfo.getUrl();
              svrUrls.put(svrName, url);
              if (DEBUG.isDebugEnabled()) {
                  DEBUG.debug("added server: " + svrName + ", partition: " + partitionName + ", url: " + url);
              }
          }
        }
        catch (UnknownHostException e) {
            if (DEBUG.isDebugEnabled()) {
                DEBUG.debug("couldn't get url for server: " + svrName + ", partition: " + partitionName, e);
            }
        }
    }

    private static void removeServerUrl(Map<String, String> svrUrls, String svrName) {
        // Removing a name that is not in the map does nothing, so a repeated disconnect has no
        // further effect.
        svrUrls.remove(svrName);
        if (DEBUG.isDebugEnabled()) { DEBUG.debug("removed server "+svrName); }
    }

    private static void registerListener() throws Exception {
        // Only initialize calls this, under the class lock and before the field is set, so the
        // pair of listeners is registered once.
        ConnectMonitorFactory.getConnectMonitor().addConnectDisconnectListener(createConnectListener(), createDisconnectListener());
    }

    private static ConnectListener createConnectListener() {
        return new ConnectListener() {
            public void onConnect(ConnectEvent connectEvent) {
                String svrName = connectEvent.getServerName();
                if (DEBUG.isDebugEnabled()) { DEBUG.debug("Server connected: " + svrName); }
                try { 
                    // getServerUrls hands back the shared map, so a connect updates the map that
                    // requests read; any failure is logged and stays inside the listener.
                    addServerUrl(getServerUrls(), svrName);
                }
                catch (Exception e) {
                    if (DEBUG.isDebugEnabled()) {
                        DEBUG.debug("failed to add server url for " + svrName, e);
                    }
                }
            }
        };
    }

    private static DisconnectListener createDisconnectListener() {
        return new DisconnectListener() {
            public void onDisconnect(DisconnectEvent disconnectEvent) {
                // Every event delivered here must be a ServerDisconnectEvent; the cast sits
                // outside the try, so any other event type would throw from the listener.
                String svrName = ((ServerDisconnectEvent)disconnectEvent).getServerName();
                if (DEBUG.isDebugEnabled()) { DEBUG.debug("Server disconnected: " + svrName); }
                try {
                    removeServerUrl(getServerUrls(), svrName);
                }
                catch (Exception e) {
                    if (DEBUG.isDebugEnabled()) {
                        DEBUG.debug("failed to remove server url for " + svrName, e);
                    }
                }
            }
        };
    }
    
}
