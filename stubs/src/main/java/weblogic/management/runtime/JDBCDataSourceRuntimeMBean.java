// Stand-in for the host application server: JDBCDataSourceRuntimeMBean, one JDBC data source deployed on
// one server: its state (Running, Suspended, Shutdown), the figures of its connection pool and the
// operations on it (JDBCBehaviors). The operations throw IllegalStateException in a state that does not
// allow them (isOperationAllowed tells beforehand); testPool answers null when a connection of the pool
// passes the test, else why it failed.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface JDBCDataSourceRuntimeMBean extends RuntimeMBean {
  void clearStatementCache();

  String getName();

  WebLogicMBean getParent();

  String getState();

  boolean isEnabled();

  String getVersionJDBCDriver();

  /** Operation names: Start, Shutdown, Suspend, Resume, Reset, Shrink, Clear. */
  boolean isOperationAllowed(String name);

  void reset();

  void resume();

  void shrink();

  void shutdown();

  void start();

  void suspend();

  String testPool();

  int getActiveConnectionsAverageCount();

  int getActiveConnectionsCurrentCount();

  int getActiveConnectionsHighCount();

  int getConnectionDelayTime();

  int getConnectionsTotalCount();

  int getCurrCapacity();

  int getCurrCapacityHighCount();

  long getFailedReserveRequestCount();

  int getFailuresToReconnectCount();

  int getHighestNumAvailable();

  int getHighestNumUnavailable();

  int getLeakedConnectionCount();

  int getNumAvailable();

  int getNumUnavailable();

  long getPrepStmtCacheAccessCount();

  long getPrepStmtCacheAddCount();

  long getPrepStmtCacheDeleteCount();

  int getPrepStmtCacheCurrentSize();

  int getPrepStmtCacheHitCount();

  int getPrepStmtCacheMissCount();

  long getReserveRequestCount();

  int getWaitSecondsHighCount();

  int getWaitingForConnectionCurrentCount();

  int getWaitingForConnectionHighCount();

  long getWaitingForConnectionTotal();

  long getWaitingForConnectionSuccessTotal();

  long getWaitingForConnectionFailureTotal();
}
