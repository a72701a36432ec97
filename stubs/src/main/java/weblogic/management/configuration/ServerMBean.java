// Stand-in for the host application server: ServerMBean, the configuration of one server of the domain.
package weblogic.management.configuration;

public interface ServerMBean extends TargetMBean {
  int getGracefulShutdownTimeout();

  String getName();

  WLDFServerDiagnosticMBean getServerDiagnosticConfig();

  String getUploadDirectoryName();

  boolean isDynamicallyCreated();

  boolean isIgnoreSessionsDuringShutdown();

  int getListenPort();

  void setListenPort(int listenPort);

  String getListenAddress();

  void setListenAddress(String listenAddress);

  /** The cluster the server belongs to, or null (a reference). */
  ClusterMBean getCluster();

  void setCluster(ClusterMBean cluster);

  void setUploadDirectoryName(String uploadDirectoryName);

  void setGracefulShutdownTimeout(int seconds);

  void setIgnoreSessionsDuringShutdown(boolean ignoreSessions);
}
