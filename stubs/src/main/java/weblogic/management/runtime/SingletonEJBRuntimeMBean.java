// Stand-in for the host application server: SingletonEJBRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface SingletonEJBRuntimeMBean extends EJBRuntimeMBean {
  EJBTimerRuntimeMBean getTimerRuntime();
}
