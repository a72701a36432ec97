// Stand-in for the host application server: JDBCDataSourceBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCDataSourceBean extends DescriptorBean {
  JDBCConnectionPoolParamsBean getJDBCConnectionPoolParams();

  JDBCDataSourceParamsBean getJDBCDataSourceParams();

  JDBCDriverParamsBean getJDBCDriverParams();

  JDBCOracleParamsBean getJDBCOracleParams();

  String getName();

  void setName(String name);
}
