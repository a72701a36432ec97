// Stand-in for the host application server: EJBTimerRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface EJBTimerRuntimeMBean extends RuntimeMBean {
}
