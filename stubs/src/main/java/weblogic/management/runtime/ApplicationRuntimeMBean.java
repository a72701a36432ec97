// Stand-in for the host application server: ApplicationRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

import weblogic.health.HealthState;
import weblogic.management.WebLogicMBean;

public interface ApplicationRuntimeMBean extends RuntimeMBean {
  String getApplicationName();

  String getApplicationVersion();

  ComponentRuntimeMBean[] getComponentRuntimes();

  HealthState getHealthState();

  MaxThreadsConstraintRuntimeMBean[] getMaxThreadsConstraintRuntimes();

  MinThreadsConstraintRuntimeMBean[] getMinThreadsConstraintRuntimes();

  String getName();

  WebLogicMBean getParent();

  RequestClassRuntimeMBean[] getRequestClassRuntimes();

  WorkManagerRuntimeMBean[] getWorkManagerRuntimes();

  boolean isInternal();
}
