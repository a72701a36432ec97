// Stand-in for the host application server: EJBComponentRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface EJBComponentRuntimeMBean extends ComponentRuntimeMBean {
  EJBRuntimeMBean[] getEJBRuntimes();

  String getModuleId();
}
