// Stand-in for the host application server: ClusterRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface ClusterRuntimeMBean extends RuntimeMBean {
}
