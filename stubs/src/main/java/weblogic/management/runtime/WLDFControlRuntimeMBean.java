// Stand-in for the host application server: WLDFControlRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface WLDFControlRuntimeMBean extends RuntimeMBean {
  WLDFSystemResourceControlRuntimeMBean createSystemResourceControl(String string1, String string2);

  void destroySystemResourceControl(WLDFSystemResourceControlRuntimeMBean wLDFSystemResourceControlRuntimeMBean);

  WLDFSystemResourceControlRuntimeMBean lookupSystemResourceControl(String name);
}
