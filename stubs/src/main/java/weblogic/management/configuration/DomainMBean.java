// Stand-in for the host application server: DomainMBean, the root of the domain's configuration.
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

  /** Every server and cluster (derived, read only). */
  TargetMBean[] getTargets();

  boolean isProductionModeEnabled();

  AppDeploymentMBean lookupAppDeployment(String name);

  ClusterMBean lookupCluster(String name);

  JDBCSystemResourceMBean lookupJDBCSystemResource(String name);

  LibraryMBean lookupLibrary(String name);

  /** A new application (see weblogic.management.internal.domain.Deployer for its other values). */
  AppDeploymentMBean createAppDeployment(String name, String sourcePath);

  void destroyAppDeployment(AppDeploymentMBean appDeployment);

  LibraryMBean createLibrary(String name, String sourcePath);

  void destroyLibrary(LibraryMBean library);

  PartitionMBean lookupPartition(String name);

  ServerMBean lookupServer(String name);

  /** A JDBC, JMS, WLDF or custom system resource by name, or null. */
  SystemResourceMBean lookupSystemResource(String name);

  /** A server or cluster by name, or null. */
  TargetMBean lookupTarget(String name);

  RestfulManagementServicesMBean getRestfulManagementServices();

  void setAdminServerName(String adminServerName);

  void setProductionModeEnabled(boolean productionModeEnabled);

  ServerMBean createServer(String name);

  void destroyServer(ServerMBean server);

  ClusterMBean createCluster(String name);

  void destroyCluster(ClusterMBean cluster);

  JMSSystemResourceMBean[] getJMSSystemResources();

  JMSSystemResourceMBean lookupJMSSystemResource(String name);

  JMSSystemResourceMBean createJMSSystemResource(String name);

  void destroyJMSSystemResource(JMSSystemResourceMBean resource);

  WLDFSystemResourceMBean[] getWLDFSystemResources();

  WLDFSystemResourceMBean lookupWLDFSystemResource(String name);

  WLDFSystemResourceMBean createWLDFSystemResource(String name);

  void destroyWLDFSystemResource(WLDFSystemResourceMBean resource);

  CustomResourceMBean[] getCustomResources();

  CustomResourceMBean lookupCustomResource(String name);

  CustomResourceMBean createCustomResource(String name);

  CustomResourceMBean createCustomResource(String name, String resourceClass, String descriptorBeanClass);

  void destroyCustomResource(CustomResourceMBean resource);

  PartitionMBean[] getPartitions();

  PartitionMBean createPartition(String name);

  void destroyPartition(PartitionMBean partition);

  ResourceGroupMBean[] getResourceGroups();

  ResourceGroupMBean lookupResourceGroup(String name);

  ResourceGroupMBean createResourceGroup(String name);

  void destroyResourceGroup(ResourceGroupMBean resourceGroup);

  ResourceGroupTemplateMBean[] getResourceGroupTemplates();

  ResourceGroupTemplateMBean lookupResourceGroupTemplate(String name);

  ResourceGroupTemplateMBean createResourceGroupTemplate(String name);

  void destroyResourceGroupTemplate(ResourceGroupTemplateMBean template);
}
