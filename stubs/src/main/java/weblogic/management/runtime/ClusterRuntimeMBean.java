// Stand-in for the host application server: ClusterRuntimeMBean, a running server's view of the cluster it
// is a member of (child ClusterRuntime of its ServerRuntimeMBean).
package weblogic.management.runtime;

public interface ClusterRuntimeMBean extends RuntimeMBean {
  /** Members of the cluster that are running now. */
  int getAliveServerCount();

  /** The names of the running members. */
  String[] getServerNames();

  /**
   * How often members dropped out of the cluster (were seen running, then not) since this view began:
   * "none", or the rate per hour.
   */
  String getDropOutFrequency();

  /** Messages about the cluster this server asked others to send again (the stand-in multicasts none). */
  long getResendRequestsCount();

  /** Multicast fragments this server sent to the cluster (the stand-in multicasts none). */
  long getFragmentsSentCount();

  /** Multicast fragments this server received from the cluster (the stand-in multicasts none). */
  long getFragmentsReceivedCount();
}
