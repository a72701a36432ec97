// Stand-in for the host application server: JDBCPropertiesBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface JDBCPropertiesBean {
  JDBCPropertyBean createProperty(String name);

  void createProperty(String string1, String string2);

  void destroyProperty(JDBCPropertyBean jDBCPropertyBean);

  JDBCPropertyBean[] getProperties();
}
