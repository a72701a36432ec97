// Stand-in for the host application server: JRockitRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface JRockitRuntimeMBean extends JVMRuntimeMBean {
}
