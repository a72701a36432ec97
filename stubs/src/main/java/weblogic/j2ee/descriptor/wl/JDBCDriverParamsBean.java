// Stand-in for the host application server: JDBCDriverParamsBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCDriverParamsBean extends DescriptorBean {
  String getDriverName();

  JDBCPropertiesBean getProperties();
}
