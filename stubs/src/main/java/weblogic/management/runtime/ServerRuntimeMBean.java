// Stand-in for the host application server: ServerRuntimeMBean, the root of a running server's runtime
// beans.
package weblogic.management.runtime;

import weblogic.health.HealthState;

public interface ServerRuntimeMBean extends RuntimeMBean {
  ApplicationRuntimeMBean[] getApplicationRuntimes();

  ClusterRuntimeMBean getClusterRuntime();

  HealthState getHealthState();

  /** The server's health together with that of its subsystems (the worst of them). */
  HealthState getOverallHealthState();

  JDBCServiceRuntimeMBean getJDBCServiceRuntime();

  JVMRuntimeMBean getJVMRuntime();

  LibraryRuntimeMBean[] getLibraryRuntimes();

  String getName();

  String[] getPendingRestartSystemResources();

  /** The partitions running on this server. */
  PartitionRuntimeMBean[] getPartitionRuntimes();

  HealthState[] getSubsystemHealthStates();

  ThreadPoolRuntimeMBean getThreadPoolRuntime();

  String getURL(String name);

  WLDFRuntimeMBean getWLDFRuntime();

  boolean isAdminServer();

  /** The life-cycle state, e.g. RUNNING. */
  String getState();

  int getListenPort();

  String getListenAddress();

  /** When the server came up (milliseconds since the epoch). */
  long getActivationTime();

  /** The product version string of the (stand-in) server. */
  String getWeblogicVersion();

  /** The machine the server runs on (the host's name). */
  String getCurrentMachine();

  /** The server's working directory. */
  String getCurrentDirectory();

  String getAdminServerHost();

  int getAdminServerListenPort();

  /** True when a change needs a restart of the server to take effect. */
  boolean isRestartRequired();

  /** Sockets this server's process has open now (measured from the operating system where it tells). */
  int getOpenSocketsCurrentCount();

  /** True when this server is the first running member of its cluster; false outside a cluster. */
  boolean isClusterMaster();

  ApplicationRuntimeMBean lookupApplicationRuntime(String name);

  LibraryRuntimeMBean lookupLibraryRuntime(String name);
}
