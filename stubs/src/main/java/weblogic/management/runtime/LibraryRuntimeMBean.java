// Stand-in for the host application server: LibraryRuntimeMBean, with the members this project calls.
package weblogic.management.runtime;

public interface LibraryRuntimeMBean extends RuntimeMBean {
  String getLibraryIdentifier();

  RuntimeMBean[] getReferencingRuntimes();
}
