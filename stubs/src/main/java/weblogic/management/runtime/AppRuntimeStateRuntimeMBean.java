// Stand-in for the host application server: AppRuntimeStateRuntimeMBean, the state of the deployed
// applications and libraries on their targets: STATE_NEW, STATE_PREPARED, STATE_ADMIN, STATE_ACTIVE,
// STATE_FAILED (null for an application or target it does not know).
package weblogic.management.runtime;

public interface AppRuntimeStateRuntimeMBean extends RuntimeMBean {
  String getCurrentState(String appName, String target);

  String[] getModuleIds(String appName);

  String getCurrentState(String appName, String moduleId, String target);
}
