// Stand-in for the host application server: WLDFControlRuntimeMBean, the diagnostic modules deployed on
// a server.
package weblogic.management.runtime;

public interface WLDFControlRuntimeMBean extends RuntimeMBean {
  /** Deploys a diagnostic module given as descriptor XML text (disabled until enabled). */
  WLDFSystemResourceControlRuntimeMBean createSystemResourceControl(String name, String descriptor);

  void destroySystemResourceControl(WLDFSystemResourceControlRuntimeMBean control);

  WLDFSystemResourceControlRuntimeMBean lookupSystemResourceControl(String name);

  WLDFSystemResourceControlRuntimeMBean[] getSystemResourceControls();
}
