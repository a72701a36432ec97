// Stand-in for the host application server: EditSessionConfigurationManagerMBean, with the members this project calls.
package weblogic.management.runtime;

public interface EditSessionConfigurationManagerMBean extends RuntimeMBean {
  EditSessionConfigurationMBean lookupEditSessionConfiguration(String name);
}
