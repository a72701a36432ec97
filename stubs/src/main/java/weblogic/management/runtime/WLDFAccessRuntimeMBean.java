// Stand-in for the host application server: WLDFAccessRuntimeMBean, access to a server's logs and
// diagnostic archives.
package weblogic.management.runtime;

public interface WLDFAccessRuntimeMBean extends RuntimeMBean {
  String[] getAvailableDiagnosticDataAccessorNames();

  WLDFDataAccessRuntimeMBean lookupWLDFDataAccessRuntime(String name);

  WLDFDataAccessRuntimeMBean[] getWLDFDataAccessRuntimes();
}
