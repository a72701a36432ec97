// Stand-in for the host application server: JDBCConnectionPoolParamsBean, the <jdbc-connection-pool-params>
// of a JDBC data source descriptor (capacities, testing, statement cache). Defaults: JDBCBehaviors; the
// stand-in's pool (JDBCBehaviors) uses the capacities, TestTableName, InitSql, StatementCacheSize and
// ConnectionReserveTimeoutSeconds.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCConnectionPoolParamsBean extends DescriptorBean {
  int getInitialCapacity();

  void setInitialCapacity(int initialCapacity);

  int getMaxCapacity();

  void setMaxCapacity(int maxCapacity);

  int getMinCapacity();

  void setMinCapacity(int minCapacity);

  int getShrinkFrequencySeconds();

  void setShrinkFrequencySeconds(int seconds);

  int getHighestNumWaiters();

  void setHighestNumWaiters(int highestNumWaiters);

  int getConnectionCreationRetryFrequencySeconds();

  void setConnectionCreationRetryFrequencySeconds(int seconds);

  int getConnectionReserveTimeoutSeconds();

  void setConnectionReserveTimeoutSeconds(int seconds);

  int getTestFrequencySeconds();

  void setTestFrequencySeconds(int seconds);

  boolean isTestConnectionsOnReserve();

  void setTestConnectionsOnReserve(boolean testConnectionsOnReserve);

  int getProfileHarvestFrequencySeconds();

  void setProfileHarvestFrequencySeconds(int seconds);

  boolean isIgnoreInUseConnectionsEnabled();

  void setIgnoreInUseConnectionsEnabled(boolean ignoreInUseConnectionsEnabled);

  int getInactiveConnectionTimeoutSeconds();

  void setInactiveConnectionTimeoutSeconds(int seconds);

  /** A table name (tested with SELECT COUNT(*)), or "SQL " and a statement to run. */
  String getTestTableName();

  void setTestTableName(String testTableName);

  int getLoginDelaySeconds();

  void setLoginDelaySeconds(int seconds);

  /** "SQL " and a statement run on every new connection. */
  String getInitSql();

  void setInitSql(String initSql);

  int getStatementCacheSize();

  void setStatementCacheSize(int statementCacheSize);

  /** "LRU" or "FIXED". */
  String getStatementCacheType();

  void setStatementCacheType(String name);

  boolean isRemoveInfectedConnections();

  void setRemoveInfectedConnections(boolean removeInfectedConnections);

  int getSecondsToTrustAnIdlePoolConnection();

  void setSecondsToTrustAnIdlePoolConnection(int seconds);

  int getStatementTimeout();

  void setStatementTimeout(int statementTimeout);

  int getProfileType();

  void setProfileType(int profileType);

  int getJDBCXADebugLevel();

  void setJDBCXADebugLevel(int level);

  boolean isCredentialMappingEnabled();

  void setCredentialMappingEnabled(boolean credentialMappingEnabled);

  String getDriverInterceptor();

  void setDriverInterceptor(String driverInterceptor);

  boolean isPinnedToThread();

  void setPinnedToThread(boolean pinnedToThread);

  boolean isIdentityBasedConnectionPoolingEnabled();

  void setIdentityBasedConnectionPoolingEnabled(boolean enabled);

  boolean isWrapTypes();

  void setWrapTypes(boolean wrapTypes);

  String getFatalErrorCodes();

  void setFatalErrorCodes(String fatalErrorCodes);

  String getConnectionLabelingCallback();

  void setConnectionLabelingCallback(String connectionLabelingCallback);

  int getConnectionHarvestMaxCount();

  void setConnectionHarvestMaxCount(int count);

  int getConnectionHarvestTriggerCount();

  void setConnectionHarvestTriggerCount(int count);

  int getCountOfTestFailuresTillFlush();

  void setCountOfTestFailuresTillFlush(int count);

  int getCountOfRefreshFailuresTillDisable();

  void setCountOfRefreshFailuresTillDisable(int count);

  boolean isWrapJdbc();

  void setWrapJdbc(boolean wrapJdbc);
}
