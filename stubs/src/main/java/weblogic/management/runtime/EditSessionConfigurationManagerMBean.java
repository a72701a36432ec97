// Stand-in for the host application server: EditSessionConfigurationManagerMBean, the domain's edit
// sessions (the stand-in has the one named "default").
package weblogic.management.runtime;

public interface EditSessionConfigurationManagerMBean extends RuntimeMBean {
  EditSessionConfigurationMBean lookupEditSessionConfiguration(String name);

  EditSessionConfigurationMBean[] getEditSessionConfigurations();
}
