// Stand-in for the host application server: JDBCSystemResourceMBean, with the members this project calls.
package weblogic.management.configuration;

import weblogic.j2ee.descriptor.wl.JDBCDataSourceBean;

public interface JDBCSystemResourceMBean extends SystemResourceMBean {
  JDBCDataSourceBean getJDBCResource();

  TargetMBean[] getTargets();

  void setTargets(TargetMBean[] targetMBeans);
}
