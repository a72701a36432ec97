// Stand-in for the host application server: StatefulEJBRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface StatefulEJBRuntimeMBean extends EJBRuntimeMBean {
  EJBCacheRuntimeMBean getCacheRuntime();

  EJBLockingRuntimeMBean getLockingRuntime();
}
