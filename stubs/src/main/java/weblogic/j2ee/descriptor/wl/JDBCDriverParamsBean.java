// Stand-in for the host application server: JDBCDriverParamsBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface JDBCDriverParamsBean {
  String getDriverName();

  JDBCPropertiesBean getProperties();
}
