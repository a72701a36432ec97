// Stand-in for the host application server: WLDFServerDiagnosticMBean, a server's diagnostics settings.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface WLDFServerDiagnosticMBean extends WebLogicMBean {
  /** Minutes during which no new diagnostic image may be captured after one was. */
  int getImageTimeout();

  void setImageTimeout(int minutes);

  /** Directory the server's diagnostic images are written to. */
  String getImageDir();

  void setImageDir(String directory);
}
