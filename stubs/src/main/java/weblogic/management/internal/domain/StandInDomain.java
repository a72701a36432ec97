// Stand-in for the host application server: the one in-memory domain of this process. It is seeded
// with the domain's admin server (and, when this process is a managed server, this server too) and
// holds the bean trees: the activated configuration, the pending (edit) copy, this server's runtime
// tree and the domain runtime tree (read only on the admin server). Everything else is created by
// clients through the beans.
//
// System properties (read once, when the domain is first used):
//   weblogic.Domain             the domain's name (default "mydomain")
//   weblogic.AdminServerName    the admin server's name (default "AdminServer")
//   weblogic.Name               this server's name (default: the admin server's name)
//   weblogic.ListenPort         the port this server (the web app) is served on (default 7001)
//   weblogic.ListenAddress      this server's listen address (default "localhost")
//   weblogic.management.server  the admin server's URL (default http://localhost:<weblogic.ListenPort>
//                               on the admin server, http://localhost:7001 on a managed server)
//   weblogic.RootDirectory      the domain's directory for uploads, images ... (default
//                               <java.io.tmpdir>/<domain name>)
package weblogic.management.internal.domain;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanTree;
import weblogic.management.mbeanservers.edit.EditServiceMBean;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public final class StandInDomain {
  public static final String PROP_DOMAIN_NAME = "weblogic.Domain";
  public static final String PROP_ADMIN_SERVER_NAME = "weblogic.AdminServerName";
  public static final String PROP_SERVER_NAME = "weblogic.Name";
  public static final String PROP_LISTEN_PORT = "weblogic.ListenPort";
  public static final String PROP_LISTEN_ADDRESS = "weblogic.ListenAddress";
  public static final String PROP_ADMIN_URL = "weblogic.management.server";
  public static final String PROP_ROOT_DIRECTORY = "weblogic.RootDirectory";

  public static final String DEFAULT_DOMAIN_NAME = "mydomain";
  public static final String DEFAULT_ADMIN_SERVER_NAME = "AdminServer";
  public static final int DEFAULT_LISTEN_PORT = 7001;

  /** The version string the stand-in's server runtimes report. */
  public static final String PRODUCT_VERSION = "Stand-in host server 1.0";

  /** The name of the one edit session. */
  public static final String EDIT_SESSION_NAME = "default";

  private static final Object LOCK = new Object();
  private static volatile StandInDomain instance;
  private static boolean building;

  private final String domainName;
  private final String adminServerName;
  private final String serverName;
  private final int listenPort;
  private final String listenAddress;
  private final String adminUrl;
  private final String adminHost;
  private final int adminPort;
  private final long bootTime;

  private final BeanTree config;
  private final BeanTree edit;
  private final BeanTree serverRuntime;
  private final BeanTree domainRuntime;
  private final ChangeManager changeManager;

  /** The domain of this process, seeded on first use. */
  public static StandInDomain get() {
    StandInDomain d = instance;
    if (d == null) {
      synchronized (LOCK) {
        d = instance;
        if (d == null) {
          if (building) {
            throw new IllegalStateException("The stand-in domain is used while it is being seeded");
          }
          building = true;
          try {
            registerBehaviors();
            d = new StandInDomain();
            instance = d;
          } finally {
            building = false;
          }
        }
      }
    }
    return d;
  }

  /** Registers the hand-written behaviours of the beans; later parts of the stand-in add theirs here. */
  private static void registerBehaviors() {
    ConfigBehaviors.register();
    RuntimeBehaviors.register();
    EditBehaviors.register();
    LifeCycleBehaviors.register();
    JDBCBehaviors.register();
    DiagnosticsBehaviors.register();
    DeploymentBehaviors.register();
  }

  private StandInDomain() {
    bootTime = System.currentTimeMillis();
    domainName = property(PROP_DOMAIN_NAME, DEFAULT_DOMAIN_NAME);
    adminServerName = property(PROP_ADMIN_SERVER_NAME, DEFAULT_ADMIN_SERVER_NAME);
    serverName = property(PROP_SERVER_NAME, adminServerName);
    listenPort = intProperty(PROP_LISTEN_PORT, DEFAULT_LISTEN_PORT);
    listenAddress = property(PROP_LISTEN_ADDRESS, "localhost");
    boolean admin = serverName.equals(adminServerName);
    String url = property(PROP_ADMIN_URL, "http://localhost:" + (admin ? listenPort : DEFAULT_LISTEN_PORT));
    if (!url.contains("://")) {
      url = "http://" + url;
    }
    adminUrl = url;
    String host = "localhost";
    int port = DEFAULT_LISTEN_PORT;
    try {
      URI uri = new URI(url);
      if (uri.getHost() != null) {
        host = uri.getHost();
      }
      if (uri.getPort() > 0) {
        port = uri.getPort();
      }
    } catch (Exception e) {
      // keep the defaults for a malformed URL
    }
    adminHost = host;
    adminPort = port;

    // the activated configuration: the domain and its admin server (plus this server when managed)
    config = new BeanTree("domainConfig", null);
    BeanNode domain = config.createRoot(domainName, DomainMBean.class);
    domain.put("AdminServerName", adminServerName);
    BeanNode adminServer = domain.createChild("Servers", adminServerName);
    adminServer.put("ListenPort", admin ? listenPort : adminPort);
    adminServer.put("ListenAddress", admin ? listenAddress : adminHost);
    if (!admin) {
      BeanNode self = domain.createChild("Servers", serverName);
      self.put("ListenPort", listenPort);
      self.put("ListenAddress", listenAddress);
    }

    // the pending configuration starts as a copy of the activated one
    edit = config.copy("edit");
    changeManager = new ChangeManager(config, edit);
    changeManager.addActivationListener(JDBCBehaviors.deployer());
    changeManager.addActivationListener(new PendingRestarts());

    serverRuntime = new BeanTree("serverRuntime", serverName);
    serverRuntime.createRoot(serverName, ServerRuntimeMBean.class);

    domainRuntime = new BeanTree("domainRuntime", serverName);
    domainRuntime.createRoot(domainName, DomainRuntimeMBean.class);
  }

  // ---------------------------------------------------------------- identity of this process

  public String getDomainName() {
    return domainName;
  }

  public String getServerName() {
    return serverName;
  }

  /** The admin server's name as the activated configuration says. */
  public String getAdminServerName() {
    String name = getDomain().getAdminServerName();
    return name != null ? name : adminServerName;
  }

  public boolean isAdminServer() {
    return serverName.equals(getAdminServerName());
  }

  public int getListenPort() {
    return listenPort;
  }

  public String getListenAddress() {
    return listenAddress;
  }

  public String getAdminUrl() {
    return adminUrl;
  }

  public String getAdminHost() {
    return adminHost;
  }

  public int getAdminPort() {
    return adminPort;
  }

  /** When the stand-in domain came up (milliseconds since the epoch). */
  public long getBootTime() {
    return bootTime;
  }

  // ---------------------------------------------------------------- bean trees

  /** The activated configuration. */
  public BeanTree getConfigTree() {
    return config;
  }

  /** The pending configuration (edited through the edit tree). */
  public BeanTree getEditTree() {
    return edit;
  }

  public BeanTree getServerRuntimeTree() {
    return serverRuntime;
  }

  public BeanTree getDomainRuntimeTree() {
    return domainRuntime;
  }

  public DomainMBean getDomain() {
    return config.getRoot().as(DomainMBean.class);
  }

  public DomainMBean getEditDomain() {
    return edit.getRoot().as(DomainMBean.class);
  }

  // ---------------------------------------------------------------- edit session

  /** The edit lock, pending vs. activated configuration, activation (also the EditAccess). */
  public ChangeManager getChangeManager() {
    return changeManager;
  }

  /** The edit MBean server's service bean (ObjectName EditServiceMBean.OBJECT_NAME). */
  public EditServiceMBean getEditService() {
    return changeManager.getEditService();
  }

  /** Adds a hook run on every activation of pending changes (runtime side effects of the new configuration). */
  public void addActivationListener(ActivationListener listener) {
    changeManager.addActivationListener(listener);
  }

  /** This server's configuration in the activated configuration (null if it was deleted). */
  public ServerMBean getServer() {
    return getDomain().lookupServer(serverName);
  }

  public ServerRuntimeMBean getServerRuntime() {
    return serverRuntime.getRoot().as(ServerRuntimeMBean.class);
  }

  /** The domain runtime root when this is the admin server, else null. */
  public DomainRuntimeMBean getDomainRuntime() {
    return isAdminServer() ? domainRuntime.getRoot().as(DomainRuntimeMBean.class) : null;
  }

  /**
   * The runtime roots of the running servers: the domain runtime's list on the admin server, this server
   * alone (when running) elsewhere.
   */
  public ServerRuntimeMBean[] getRunningServerRuntimes() {
    DomainRuntimeMBean domainRuntime = getDomainRuntime();
    if (domainRuntime != null) {
      ServerRuntimeMBean[] servers = domainRuntime.getServerRuntimes();
      return servers == null ? new ServerRuntimeMBean[0] : servers;
    }
    ServerRuntimeMBean local = getServerRuntime();
    String state = local.getState();
    return "RUNNING".equals(state) || "ADMIN".equals(state) ? new ServerRuntimeMBean[] {local}
        : new ServerRuntimeMBean[0];
  }

  // ---------------------------------------------------------------- helpers

  /** The domain's directory (uploads, diagnostic images ...), from weblogic.RootDirectory. */
  public static File rootDirectory() {
    String dir = System.getProperty(PROP_ROOT_DIRECTORY);
    if (dir == null || dir.trim().isEmpty()) {
      return new File(System.getProperty("java.io.tmpdir"), property(PROP_DOMAIN_NAME, DEFAULT_DOMAIN_NAME))
          .getAbsoluteFile();
    }
    return new File(dir.trim()).getAbsoluteFile();
  }

  /** This host's name. */
  public static String hostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      return "localhost";
    }
  }

  private static String property(String name, String def) {
    String v = System.getProperty(name);
    return v == null || v.trim().isEmpty() ? def : v.trim();
  }

  private static int intProperty(String name, int def) {
    try {
      return Integer.parseInt(property(name, Integer.toString(def)));
    } catch (NumberFormatException e) {
      return def;
    }
  }

  @Override
  public String toString() {
    return "StandInDomain[" + domainName + ", server " + serverName + " on port " + listenPort + ", admin "
        + adminServerName + " at " + adminUrl + "]";
  }
}
