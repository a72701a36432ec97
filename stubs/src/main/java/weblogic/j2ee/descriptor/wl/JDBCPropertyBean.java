// Stand-in for the host application server: JDBCPropertyBean, one connection property of a JDBC data
// source: a value, or the name of a system property whose value is passed (SysPropValue).
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCPropertyBean extends DescriptorBean {
  String getName();

  String getValue();

  void setValue(String value);

  String getSysPropValue();

  void setSysPropValue(String name);
}
