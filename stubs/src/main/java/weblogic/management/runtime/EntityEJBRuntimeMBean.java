// Stand-in for the host application server: EntityEJBRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface EntityEJBRuntimeMBean extends EJBRuntimeMBean {
  EJBCacheRuntimeMBean getCacheRuntime();

  EJBLockingRuntimeMBean getLockingRuntime();

  EJBPoolRuntimeMBean getPoolRuntime();

  EJBTimerRuntimeMBean getTimerRuntime();
}
