// Stand-in for the host application server: JDBCDataSourceParamsBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCDataSourceParamsBean extends DescriptorBean {
  String getAlgorithmType();

  String getGlobalTransactionsProtocol();

  String getScope();

  void setAlgorithmType(String name);

  void setGlobalTransactionsProtocol(String name);

  void setScope(String name);
}
