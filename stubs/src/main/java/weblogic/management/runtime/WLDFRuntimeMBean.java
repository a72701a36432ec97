// Stand-in for the host application server: WLDFRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface WLDFRuntimeMBean extends RuntimeMBean {
  WLDFAccessRuntimeMBean getWLDFAccessRuntime();

  WLDFControlRuntimeMBean getWLDFControlRuntime();
}
