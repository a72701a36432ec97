// Stand-in for the host application server: WLDFControlRuntimeMBean, the diagnostic modules deployed on
// a server.
package weblogic.management.runtime;

public interface WLDFControlRuntimeMBean extends RuntimeMBean {
  WLDFSystemResourceControlRuntimeMBean createSystemResourceControl(String string1, String string2);

  void destroySystemResourceControl(WLDFSystemResourceControlRuntimeMBean wLDFSystemResourceControlRuntimeMBean);

  WLDFSystemResourceControlRuntimeMBean lookupSystemResourceControl(String name);

  WLDFSystemResourceControlRuntimeMBean[] getSystemResourceControls();
}
