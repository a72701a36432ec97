// Stand-in for the host application server: ClusterMBean, with the members this project calls.
package weblogic.management.configuration;

public interface ClusterMBean extends TargetMBean {
  String getName();

  ServerMBean[] getServers();
}
