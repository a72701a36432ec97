// Stand-in for the host application server: JDBCServiceRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface JDBCServiceRuntimeMBean extends RuntimeMBean {
  JDBCDataSourceRuntimeMBean[] getJDBCDataSourceRuntimeMBeans();
}
