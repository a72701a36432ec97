// Stand-in for the host application server: ServerMBean, with the members this project calls.
package weblogic.management.configuration;

public interface ServerMBean extends TargetMBean {
  int getGracefulShutdownTimeout();

  String getName();

  WLDFServerDiagnosticMBean getServerDiagnosticConfig();

  String getUploadDirectoryName();

  boolean isDynamicallyCreated();

  boolean isIgnoreSessionsDuringShutdown();
}
