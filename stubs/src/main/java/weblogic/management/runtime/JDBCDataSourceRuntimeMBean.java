// Stand-in for the host application server: JDBCDataSourceRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

import weblogic.management.WebLogicMBean;

public interface JDBCDataSourceRuntimeMBean extends RuntimeMBean {
  void clearStatementCache();

  String getName();

  WebLogicMBean getParent();

  String getState();

  boolean isOperationAllowed(String name);

  void reset();

  void resume();

  void shrink();

  void shutdown();

  void start();

  void suspend();

  String testPool();
}
