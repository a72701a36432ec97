// Stand-in for the host application server: DomainMBean, with the members this project calls.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface DomainMBean extends WebLogicMBean {
  JDBCSystemResourceMBean createJDBCSystemResource(String name);

  void destroyJDBCSystemResource(JDBCSystemResourceMBean jDBCSystemResourceMBean);

  String getAdminServerName();

  AppDeploymentMBean[] getAppDeployments();

  ClusterMBean[] getClusters();

  JDBCSystemResourceMBean[] getJDBCSystemResources();

  LibraryMBean[] getLibraries();

  String getName();

  ServerMBean[] getServers();

  TargetMBean[] getTargets();

  boolean isProductionModeEnabled();

  AppDeploymentMBean lookupAppDeployment(String name);

  ClusterMBean lookupCluster(String name);

  JDBCSystemResourceMBean lookupJDBCSystemResource(String name);

  LibraryMBean lookupLibrary(String name);

  PartitionMBean lookupPartition(String name);

  ServerMBean lookupServer(String name);

  SystemResourceMBean lookupSystemResource(String name);

  TargetMBean lookupTarget(String name);

  RestfulManagementServicesMBean getRestfulManagementServices();
}
