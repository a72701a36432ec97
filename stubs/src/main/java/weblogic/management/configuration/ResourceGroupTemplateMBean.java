// Stand-in for the host application server: ResourceGroupTemplateMBean, a set of system resources and
// deployments (resource groups extend it).
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

/**
 * Declares only part of the host's ResourceGroupTemplateMBean: its JDBC, JMS and WLDF resources,
 * its deployments and its libraries.
 */
public interface ResourceGroupTemplateMBean extends WebLogicMBean {
  String getName();

  JDBCSystemResourceMBean[] getJDBCSystemResources();

  JDBCSystemResourceMBean lookupJDBCSystemResource(String name);

  JDBCSystemResourceMBean createJDBCSystemResource(String name);

  void destroyJDBCSystemResource(JDBCSystemResourceMBean resource);

  JMSSystemResourceMBean[] getJMSSystemResources();

  JMSSystemResourceMBean lookupJMSSystemResource(String name);

  JMSSystemResourceMBean createJMSSystemResource(String name);

  void destroyJMSSystemResource(JMSSystemResourceMBean resource);

  WLDFSystemResourceMBean[] getWLDFSystemResources();

  WLDFSystemResourceMBean lookupWLDFSystemResource(String name);

  WLDFSystemResourceMBean createWLDFSystemResource(String name);

  void destroyWLDFSystemResource(WLDFSystemResourceMBean resource);

  AppDeploymentMBean[] getAppDeployments();

  AppDeploymentMBean lookupAppDeployment(String name);

  LibraryMBean[] getLibraries();

  LibraryMBean lookupLibrary(String name);
}
