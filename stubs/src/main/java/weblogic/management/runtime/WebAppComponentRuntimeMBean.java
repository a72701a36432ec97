// Stand-in for the host application server: WebAppComponentRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface WebAppComponentRuntimeMBean extends ComponentRuntimeMBean {
  String getContextRoot();

  EJBRuntimeMBean[] getEJBRuntimes();

  String getModuleURI();

  int getOpenSessionsCurrentCount();

  ServletRuntimeMBean[] getServlets();

  int getSessionsOpenedTotalCount();
}
