// Stand-in for the host application server: JDBCPropertyBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface JDBCPropertyBean {
  String getName();

  String getSysPropValue();

  String getValue();

  void setSysPropValue(String name);
}
