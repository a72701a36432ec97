// Stand-in for the host application server: EJBLockingRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface EJBLockingRuntimeMBean extends RuntimeMBean {
}
