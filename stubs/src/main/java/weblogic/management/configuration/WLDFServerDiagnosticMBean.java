// Stand-in for the host application server: WLDFServerDiagnosticMBean, with the members this project calls.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface WLDFServerDiagnosticMBean extends WebLogicMBean {
  int getImageTimeout();
}
