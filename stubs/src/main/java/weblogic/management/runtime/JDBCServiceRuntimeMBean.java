// Stand-in for the host application server: JDBCServiceRuntimeMBean, a server's JDBC subsystem runtime.
package weblogic.management.runtime;

import weblogic.health.HealthState;

public interface JDBCServiceRuntimeMBean extends RuntimeMBean {
  JDBCDataSourceRuntimeMBean[] getJDBCDataSourceRuntimeMBeans();

  HealthState getHealthState();
}
