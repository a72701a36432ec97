// Stand-in for the host application server: ServerRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

import weblogic.health.HealthState;

public interface ServerRuntimeMBean extends RuntimeMBean {
  ApplicationRuntimeMBean[] getApplicationRuntimes();

  ClusterRuntimeMBean getClusterRuntime();

  HealthState getHealthState();

  JDBCServiceRuntimeMBean getJDBCServiceRuntime();

  JVMRuntimeMBean getJVMRuntime();

  LibraryRuntimeMBean[] getLibraryRuntimes();

  String getName();

  String[] getPendingRestartSystemResources();

  HealthState[] getSubsystemHealthStates();

  ThreadPoolRuntimeMBean getThreadPoolRuntime();

  String getURL(String name);

  WLDFRuntimeMBean getWLDFRuntime();

  boolean isAdminServer();
}
