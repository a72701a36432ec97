// Stand-in for the host application server: ServletRuntimeMBean, one servlet of a running web module
// (read from its web.xml), with its invocation figures.
package weblogic.management.runtime;

public interface ServletRuntimeMBean extends RuntimeMBean {
  String getContextPath();

  String getServletName();

  String getServletClassName();

  int getReloadTotalCount();

  int getInvocationTotalCount();

  int getExecutionTimeTotal();

  int getExecutionTimeHigh();

  int getExecutionTimeLow();
}
