// Stand-in for the host application server: JDBCOracleDataSourceInstanceRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface JDBCOracleDataSourceInstanceRuntimeMBean extends RuntimeMBean {
}
