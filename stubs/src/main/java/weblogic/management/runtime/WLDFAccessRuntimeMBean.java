// Stand-in for the host application server: WLDFAccessRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface WLDFAccessRuntimeMBean extends RuntimeMBean {
  String[] getAvailableDiagnosticDataAccessorNames();

  WLDFDataAccessRuntimeMBean lookupWLDFDataAccessRuntime(String name);
}
