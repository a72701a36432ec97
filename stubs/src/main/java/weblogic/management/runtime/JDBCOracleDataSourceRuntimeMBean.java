// Stand-in for the host application server: JDBCOracleDataSourceRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface JDBCOracleDataSourceRuntimeMBean extends JDBCDataSourceRuntimeMBean {
  JDBCOracleDataSourceInstanceRuntimeMBean[] getInstances();
}
