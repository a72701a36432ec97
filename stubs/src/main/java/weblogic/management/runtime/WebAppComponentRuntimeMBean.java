// Stand-in for the host application server: WebAppComponentRuntimeMBean, one running web module of an
// application (its servlets read from its web.xml).
package weblogic.management.runtime;

public interface WebAppComponentRuntimeMBean extends ComponentRuntimeMBean {
  String getContextRoot();

  EJBRuntimeMBean[] getEJBRuntimes();

  String getModuleId();

  String getModuleURI();

  int getOpenSessionsCurrentCount();

  ServletRuntimeMBean[] getServlets();

  int getSessionsOpenedTotalCount();
}
