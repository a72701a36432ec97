// Stand-in for the host application server: JDBCOracleParamsBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface JDBCOracleParamsBean {
  String getOnsNodeList();
}
