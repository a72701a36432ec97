// Stand-in for the host application server: JDBCConnectionPoolParamsBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCConnectionPoolParamsBean extends DescriptorBean {
  String getStatementCacheType();

  void setStatementCacheType(String name);
}
