// Stand-in for the host application server: EJBCacheRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface EJBCacheRuntimeMBean extends RuntimeMBean {
}
