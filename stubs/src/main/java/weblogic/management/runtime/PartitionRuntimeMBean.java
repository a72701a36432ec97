// Stand-in for the host application server: PartitionRuntimeMBean, a partition running on a server (child
// PartitionRuntimes of its ServerRuntimeMBean). The stand-in runs no partitions, so there are none.
package weblogic.management.runtime;

public interface PartitionRuntimeMBean extends RuntimeMBean {
  String getName();

  /** True when a change needs a restart of the partition to take effect. */
  boolean isRestartRequired();
}
