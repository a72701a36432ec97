// Stand-in for the host application server: ComponentRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface ComponentRuntimeMBean extends RuntimeMBean {
  WorkManagerRuntimeMBean[] getWorkManagerRuntimes();
}
