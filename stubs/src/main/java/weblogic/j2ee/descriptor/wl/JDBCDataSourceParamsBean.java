// Stand-in for the host application server: JDBCDataSourceParamsBean, the <jdbc-data-source-params> of a
// JDBC data source descriptor (JNDI names, transaction protocol, multi data source settings). Defaults:
// JDBCBehaviors.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCDataSourceParamsBean extends DescriptorBean {
  String[] getJNDINames();

  void setJNDINames(String[] names);

  /** "Global" or "Application". */
  String getScope();

  void setScope(String name);

  boolean isRowPrefetch();

  void setRowPrefetch(boolean rowPrefetch);

  int getRowPrefetchSize();

  void setRowPrefetchSize(int rowPrefetchSize);

  int getStreamChunkSize();

  void setStreamChunkSize(int streamChunkSize);

  /** "Load-Balancing" or "Failover". */
  String getAlgorithmType();

  void setAlgorithmType(String name);

  String getDataSourceList();

  void setDataSourceList(String dataSourceList);

  String getConnectionPoolFailoverCallbackHandler();

  void setConnectionPoolFailoverCallbackHandler(String handler);

  boolean isFailoverRequestIfBusy();

  void setFailoverRequestIfBusy(boolean failoverRequestIfBusy);

  /** "TwoPhaseCommit", "LoggingLastResource", "EmulateTwoPhaseCommit", "OnePhaseCommit" or "None". */
  String getGlobalTransactionsProtocol();

  void setGlobalTransactionsProtocol(String name);

  boolean isKeepConnAfterLocalTx();

  void setKeepConnAfterLocalTx(boolean keepConnAfterLocalTx);

  boolean isKeepConnAfterGlobalTx();

  void setKeepConnAfterGlobalTx(boolean keepConnAfterGlobalTx);
}
