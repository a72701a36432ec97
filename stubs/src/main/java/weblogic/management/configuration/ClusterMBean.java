// Stand-in for the host application server: ClusterMBean, the configuration of a cluster of servers.
package weblogic.management.configuration;

public interface ClusterMBean extends TargetMBean {
  String getName();

  /** The servers whose cluster is this one (derived from ServerMBean.getCluster(), read only). */
  ServerMBean[] getServers();

  String getClusterAddress();

  void setClusterAddress(String clusterAddress);
}
