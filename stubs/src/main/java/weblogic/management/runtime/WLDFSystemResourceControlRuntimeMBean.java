// Stand-in for the host application server: WLDFSystemResourceControlRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface WLDFSystemResourceControlRuntimeMBean extends RuntimeMBean {
  boolean isEnabled();

  void setEnabled(boolean enabled);
}
