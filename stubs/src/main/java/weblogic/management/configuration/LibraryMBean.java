// Stand-in for the host application server: LibraryMBean, with the members this project calls.
package weblogic.management.configuration;

public interface LibraryMBean extends AppDeploymentMBean {
  String getApplicationIdentifier();

  TargetMBean[] getTargets();

  String getVersionIdentifier();
}
