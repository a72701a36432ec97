// Stand-in for the host application server: JVMRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface JVMRuntimeMBean extends RuntimeMBean {
  long getHeapSizeMax();
}
