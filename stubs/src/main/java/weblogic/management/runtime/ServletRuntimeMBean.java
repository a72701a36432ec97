// Stand-in for the host application server: ServletRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface ServletRuntimeMBean extends RuntimeMBean {
  String getContextPath();

  String getServletName();
}
