// Stand-in for the host application server: EJBTransactionRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface EJBTransactionRuntimeMBean extends RuntimeMBean {
}
