// Stand-in for the host application server: JDBCPropertiesBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCPropertiesBean extends DescriptorBean {
  JDBCPropertyBean createProperty(String name);

  void createProperty(String string1, String string2);

  void destroyProperty(JDBCPropertyBean jDBCPropertyBean);

  JDBCPropertyBean[] getProperties();
}
