// Stand-in for the host application server: LibraryMBean, the configuration of a deployed library.
package weblogic.management.configuration;

public interface LibraryMBean extends AppDeploymentMBean {
  /** The name and version: "name#spec@impl" (the name alone without a version). */
  String getApplicationIdentifier();

  TargetMBean[] getTargets();

  /** The library version read from its manifest: "spec@impl", or null. */
  String getVersionIdentifier();
}
