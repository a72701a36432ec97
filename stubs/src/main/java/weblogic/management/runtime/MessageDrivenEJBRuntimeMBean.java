// Stand-in for the host application server: MessageDrivenEJBRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface MessageDrivenEJBRuntimeMBean extends EJBRuntimeMBean {
  EJBPoolRuntimeMBean getPoolRuntime();

  EJBTimerRuntimeMBean getTimerRuntime();
}
