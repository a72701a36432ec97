// Stand-in for the host application server: LibraryRuntimeMBean, a deployed library on one server.
package weblogic.management.runtime;

public interface LibraryRuntimeMBean extends RuntimeMBean {
  String getLibraryName();

  /** The library's name and version ("name#spec@impl"), as its configuration's ApplicationIdentifier. */
  String getLibraryIdentifier();

  String getSpecificationVersion();

  String getImplementationVersion();

  RuntimeMBean[] getReferencingRuntimes();
}
