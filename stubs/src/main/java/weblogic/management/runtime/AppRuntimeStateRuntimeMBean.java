// Stand-in for the host application server: AppRuntimeStateRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface AppRuntimeStateRuntimeMBean extends RuntimeMBean {
  String getCurrentState(String string1, String string2);

  String[] getModuleIds(String name);

  String getCurrentState(String string1, String string2, String string3);
}
