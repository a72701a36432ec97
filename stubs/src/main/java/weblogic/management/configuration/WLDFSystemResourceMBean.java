// Stand-in for the host application server: WLDFSystemResourceMBean, a diagnostics system resource of
// the domain.
package weblogic.management.configuration;

public interface WLDFSystemResourceMBean extends SystemResourceMBean {
  String getDescription();

  void setDescription(String description);
}
