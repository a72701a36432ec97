// Stand-in for the host application server: JDBC data sources of the stand-in domain.
//  - Descriptor defaults: a new JDBCSystemResource's JDBCResource descriptor gets the defaults of its
//    data-source and connection-pool params (what MBeanTypeService reports as defaultValue, too);
//    JDBCPropertiesBean.createProperty(name, value) sets the new property's value.
//  - Deployment: on every activation, each JDBCSystemResource targeted at this server (directly or
//    through its cluster) has a JDBCDataSourceRuntime named after its descriptor in this server's
//    JDBCServiceRuntime, backed by a ConnectionPool made from the activated descriptor and started at
//    once; a data source whose descriptor settings changed gets a new pool; one no longer targeted
//    here, or deleted, is closed and its runtime removed.
//  - Runtime: the JDBCDataSourceRuntime's state and figures are read from its pool, and its operations
//    (start, shutdown, suspend, resume, reset, shrink, clearStatementCache, testPool) work on it.
package weblogic.management.internal.domain;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import weblogic.j2ee.descriptor.wl.JDBCConnectionPoolParamsBean;
import weblogic.j2ee.descriptor.wl.JDBCDataSourceBean;
import weblogic.j2ee.descriptor.wl.JDBCDataSourceParamsBean;
import weblogic.j2ee.descriptor.wl.JDBCDriverParamsBean;
import weblogic.j2ee.descriptor.wl.JDBCPropertyBean;
import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.JDBCSystemResourceMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.internal.BeanBehavior;
import weblogic.management.internal.BeanBehaviors;
import weblogic.management.internal.BeanNode;
import weblogic.management.runtime.JDBCDataSourceRuntimeMBean;

final class JDBCBehaviors {
  private static final String POOL = "jdbc.pool";
  private static final String DATA_SOURCES = "JDBCDataSourceRuntimeMBeans";

  private JDBCBehaviors() {
  }

  static void register() {
    BeanBehaviors.register(JDBCDataSourceParamsBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.put("Scope", "Global");
        node.put("RowPrefetch", Boolean.FALSE);
        node.put("RowPrefetchSize", 48);
        node.put("StreamChunkSize", 256);
        node.put("AlgorithmType", "Failover");
        node.put("FailoverRequestIfBusy", Boolean.FALSE);
        node.put("GlobalTransactionsProtocol", "OnePhaseCommit");
        node.put("KeepConnAfterLocalTx", Boolean.TRUE);
        node.put("KeepConnAfterGlobalTx", Boolean.FALSE);
      }
    });

    BeanBehaviors.register(JDBCConnectionPoolParamsBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        node.put("InitialCapacity", 1);
        node.put("MaxCapacity", 15);
        node.put("MinCapacity", 1);
        node.put("ShrinkFrequencySeconds", 900);
        node.put("HighestNumWaiters", Integer.MAX_VALUE);
        node.put("ConnectionCreationRetryFrequencySeconds", 0);
        node.put("ConnectionReserveTimeoutSeconds", 10);
        node.put("TestFrequencySeconds", 120);
        node.put("TestConnectionsOnReserve", Boolean.FALSE);
        node.put("ProfileHarvestFrequencySeconds", 300);
        node.put("IgnoreInUseConnectionsEnabled", Boolean.TRUE);
        node.put("InactiveConnectionTimeoutSeconds", 0);
        node.put("LoginDelaySeconds", 0);
        node.put("StatementCacheSize", 10);
        node.put("StatementCacheType", "LRU");
        node.put("RemoveInfectedConnections", Boolean.TRUE);
        node.put("SecondsToTrustAnIdlePoolConnection", 10);
        node.put("StatementTimeout", -1);
        node.put("ProfileType", 0);
        node.put("JDBCXADebugLevel", 2);
        node.put("CredentialMappingEnabled", Boolean.FALSE);
        node.put("PinnedToThread", Boolean.FALSE);
        node.put("IdentityBasedConnectionPoolingEnabled", Boolean.FALSE);
        node.put("WrapTypes", Boolean.TRUE);
        node.put("ConnectionHarvestMaxCount", 1);
        node.put("ConnectionHarvestTriggerCount", -1);
        node.put("CountOfTestFailuresTillFlush", 2);
        node.put("CountOfRefreshFailuresTillDisable", 2);
        node.put("WrapJdbc", Boolean.TRUE);
      }
    });

    BeanBehaviors.register(JDBCPropertyBean.class, new BeanBehavior() {
      @Override
      public void created(BeanNode node, Object[] args) {
        // createProperty(name, value)
        if (args.length > 1 && args[1] != null) {
          node.put("Value", args[1].toString());
        }
      }
    });

    BeanBehaviors.register(JDBCDataSourceRuntimeMBean.class, new BeanBehavior() {
      @Override
      public void init(BeanNode node) {
        figure(node, "State", ConnectionPool::getState);
        figure(node, "Enabled", ConnectionPool::isEnabled);
        figure(node, "VersionJDBCDriver", ConnectionPool::getDriverName);
        figure(node, "ActiveConnectionsAverageCount", ConnectionPool::getActiveConnectionsAverageCount);
        figure(node, "ActiveConnectionsCurrentCount", ConnectionPool::getActiveConnectionsCurrentCount);
        figure(node, "ActiveConnectionsHighCount", ConnectionPool::getActiveConnectionsHighCount);
        figure(node, "ConnectionDelayTime", ConnectionPool::getConnectionDelayTime);
        figure(node, "ConnectionsTotalCount", ConnectionPool::getConnectionsTotalCount);
        figure(node, "CurrCapacity", ConnectionPool::getCurrCapacity);
        figure(node, "CurrCapacityHighCount", ConnectionPool::getCurrCapacityHighCount);
        figure(node, "FailedReserveRequestCount", ConnectionPool::getFailedReserveRequestCount);
        figure(node, "FailuresToReconnectCount", ConnectionPool::getFailuresToReconnectCount);
        figure(node, "HighestNumAvailable", ConnectionPool::getHighestNumAvailable);
        figure(node, "HighestNumUnavailable", ConnectionPool::getHighestNumUnavailable);
        figure(node, "LeakedConnectionCount", ConnectionPool::getLeakedConnectionCount);
        figure(node, "NumAvailable", ConnectionPool::getNumAvailable);
        figure(node, "NumUnavailable", ConnectionPool::getNumUnavailable);
        figure(node, "PrepStmtCacheAccessCount", ConnectionPool::getPrepStmtCacheAccessCount);
        figure(node, "PrepStmtCacheAddCount", ConnectionPool::getPrepStmtCacheAddCount);
        figure(node, "PrepStmtCacheDeleteCount", ConnectionPool::getPrepStmtCacheDeleteCount);
        figure(node, "PrepStmtCacheCurrentSize", ConnectionPool::getPrepStmtCacheCurrentSize);
        figure(node, "PrepStmtCacheHitCount", ConnectionPool::getPrepStmtCacheHitCount);
        figure(node, "PrepStmtCacheMissCount", ConnectionPool::getPrepStmtCacheMissCount);
        figure(node, "ReserveRequestCount", ConnectionPool::getReserveRequestCount);
        figure(node, "WaitSecondsHighCount", ConnectionPool::getWaitSecondsHighCount);
        figure(node, "WaitingForConnectionCurrentCount", ConnectionPool::getWaitingForConnectionCurrentCount);
        figure(node, "WaitingForConnectionHighCount", ConnectionPool::getWaitingForConnectionHighCount);
        figure(node, "WaitingForConnectionTotal", ConnectionPool::getWaitingForConnectionTotal);
        figure(node, "WaitingForConnectionSuccessTotal", ConnectionPool::getWaitingForConnectionSuccessTotal);
        figure(node, "WaitingForConnectionFailureTotal", ConnectionPool::getWaitingForConnectionFailureTotal);
      }

      @Override
      public Object invoke(BeanNode node, Method method, Object[] args) {
        ConnectionPool pool = pool(node);
        switch (method.getName() + "/" + args.length) {
          case "isOperationAllowed/1":
            return pool.isOperationAllowed((String) args[0]);
          case "start/0":
            pool.start();
            return null;
          case "shutdown/0":
            pool.shutdown();
            return null;
          case "suspend/0":
            pool.suspend();
            return null;
          case "resume/0":
            pool.resume();
            return null;
          case "reset/0":
            pool.reset();
            return null;
          case "shrink/0":
            pool.shrink();
            return null;
          case "clearStatementCache/0":
            pool.clearStatementCache();
            return null;
          case "testPool/0":
            return pool.testPool();
          default:
            return PASS;
        }
      }
    });
  }

  private static void figure(BeanNode node, String property, Function<ConnectionPool, Object> f) {
    node.compute(property, n -> f.apply(pool(n)));
  }

  private static ConnectionPool pool(BeanNode runtime) {
    ConnectionPool pool = (ConnectionPool) runtime.attachments().get(POOL);
    if (pool == null) {
      throw new IllegalStateException("Data source " + runtime.getName() + " is not deployed");
    }
    return pool;
  }

  /** Deploys, redeploys and undeploys this server's data sources as the activated configuration says. */
  static ActivationListener deployer() {
    return activation -> deploy(activation.getNewDomain());
  }

  private static void deploy(BeanNode domain) {
    StandInDomain d = StandInDomain.get();
    BeanNode service = d.getServerRuntimeTree().getRoot().getChild("JDBCServiceRuntime");
    if (service == null) {
      return;
    }
    synchronized (service) {
      Map<String, ConnectionPool.Settings> wanted = new LinkedHashMap<>();
      for (BeanNode resource : domain.getChildren("JDBCSystemResources")) {
        if (isTargeted(resource.as(JDBCSystemResourceMBean.class), d.getServerName())) {
          JDBCDataSourceBean ds = resource.as(JDBCSystemResourceMBean.class).getJDBCResource();
          wanted.put(ds.getName(), settings(resource.getChild("JDBCResource")));
        }
      }
      for (BeanNode runtime : service.getChildren(DATA_SOURCES)) {
        ConnectionPool pool = (ConnectionPool) runtime.attachments().get(POOL);
        ConnectionPool.Settings settings = wanted.get(runtime.getName());
        // Any difference in the settings closes the old pool and starts a new one, even for
        // attributes such as MaxCapacity that WebLogic applies to a running data source without
        // redeploying it.
        if (settings == null || pool == null || !settings.equals(pool.getSettings())) {
          if (pool != null) {
            pool.close();
          }
          service.remove(runtime);
        }
      }
      for (Map.Entry<String, ConnectionPool.Settings> e : wanted.entrySet()) {
        if (service.lookupChild(DATA_SOURCES, e.getKey()) == null) {
          ConnectionPool pool = new ConnectionPool(e.getKey(), e.getValue());
          BeanNode runtime = service.addChild(DATA_SOURCES, e.getKey());
          runtime.attachments().put(POOL, pool);
          pool.start();
        }
      }
    }
  }

  private static boolean isTargeted(JDBCSystemResourceMBean resource, String serverName) {
    for (TargetMBean target : resource.getTargets()) {
      if (target instanceof ServerMBean && serverName.equals(target.getName())) {
        return true;
      }
      if (target instanceof ClusterMBean) {
        for (ServerMBean member : ((ClusterMBean) target).getServers()) {
          if (serverName.equals(member.getName())) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /** The pool settings of an activated JDBCDataSourceBean (its password is read as stored). */
  private static ConnectionPool.Settings settings(BeanNode descriptor) {
    JDBCDataSourceBean ds = descriptor.as(JDBCDataSourceBean.class);
    JDBCDriverParamsBean driver = ds.getJDBCDriverParams();
    JDBCConnectionPoolParamsBean pool = ds.getJDBCConnectionPoolParams();
    Properties properties = new Properties();
    for (JDBCPropertyBean p : driver.getProperties().getProperties()) {
      String value = p.getValue();
      if (value == null && p.getSysPropValue() != null) {
        value = System.getProperty(p.getSysPropValue());
      }
      if (value != null) {
        properties.setProperty(p.getName(), value);
      }
    }
    Object password = descriptor.getChild("JDBCDriverParams").getStored("Password");
    return new ConnectionPool.Settings(driver.getDriverName(), driver.getUrl(),
        password == null ? null : password.toString(), properties, pool.getInitialCapacity(),
        pool.getMinCapacity(), pool.getMaxCapacity(), pool.getConnectionReserveTimeoutSeconds(),
        pool.getTestTableName(), pool.getInitSql(), pool.getStatementCacheSize(),
        "FIXED".equals(pool.getStatementCacheType()));
  }
}
