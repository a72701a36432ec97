// Stand-in for the host application server: JDBCDriverParamsBean, the <jdbc-driver-params> of a JDBC data
// source descriptor: the driver class, URL, password (write only: the stand-in's pool reads the stored
// value) and connection properties.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface JDBCDriverParamsBean extends DescriptorBean {
  String getUrl();

  void setUrl(String url);

  String getDriverName();

  void setDriverName(String driverName);

  boolean isUseXaDataSourceInterface();

  void setUseXaDataSourceInterface(boolean useXaDataSourceInterface);

  boolean isUsePasswordIndirection();

  void setUsePasswordIndirection(boolean usePasswordIndirection);

  void setPassword(String password);

  JDBCPropertiesBean getProperties();
}
