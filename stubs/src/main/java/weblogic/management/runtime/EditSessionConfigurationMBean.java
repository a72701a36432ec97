// Stand-in for the host application server: EditSessionConfigurationMBean, with the members this project calls.
package weblogic.management.runtime;

public interface EditSessionConfigurationMBean extends RuntimeMBean {
  boolean isMergeNeeded();
}
