// Stand-in for the host application server: JDBCOracleParamsBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCOracleParamsBean extends DescriptorBean {
  String getOnsNodeList();
}
