// Stand-in for the host application server: StatelessEJBRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface StatelessEJBRuntimeMBean extends EJBRuntimeMBean {
  EJBPoolRuntimeMBean getPoolRuntime();

  EJBTimerRuntimeMBean getTimerRuntime();
}
