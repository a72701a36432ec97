// Stand-in for the host application server: PartitionMBean, a domain partition with its resource groups.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface PartitionMBean extends WebLogicMBean {
  String getName();

  ResourceGroupMBean[] getResourceGroups();

  ResourceGroupMBean lookupResourceGroup(String name);

  ResourceGroupMBean createResourceGroup(String name);

  void destroyResourceGroup(ResourceGroupMBean resourceGroup);
}
