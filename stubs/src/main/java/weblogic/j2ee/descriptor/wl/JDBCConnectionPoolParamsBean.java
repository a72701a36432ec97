// Stand-in for the host application server: JDBCConnectionPoolParamsBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface JDBCConnectionPoolParamsBean {
  String getStatementCacheType();

  void setStatementCacheType(String name);
}
