// Stand-in for the host application server: WLDFRuntimeMBean, a server's diagnostics runtime.
package weblogic.management.runtime;

public interface WLDFRuntimeMBean extends RuntimeMBean {
  WLDFAccessRuntimeMBean getWLDFAccessRuntime();

  WLDFControlRuntimeMBean getWLDFControlRuntime();

  WLDFImageRuntimeMBean getWLDFImageRuntime();
}
