// Stand-in for the host application server: JDBCPropertyBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCPropertyBean extends DescriptorBean {
  String getName();

  String getSysPropValue();

  String getValue();

  void setSysPropValue(String name);
}
