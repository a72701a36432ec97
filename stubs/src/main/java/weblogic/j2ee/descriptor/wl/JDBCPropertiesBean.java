// Stand-in for the host application server: JDBCPropertiesBean, the connection properties of a JDBC data
// source; createProperty(name, value) also sets the value (JDBCBehaviors).
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCPropertiesBean extends DescriptorBean {
  JDBCPropertyBean createProperty(String name);

  void createProperty(String string1, String string2);

  void destroyProperty(JDBCPropertyBean jDBCPropertyBean);

  JDBCPropertyBean[] getProperties();
}
