// Stand-in for the host application server: EJBPoolRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface EJBPoolRuntimeMBean extends RuntimeMBean {
}
