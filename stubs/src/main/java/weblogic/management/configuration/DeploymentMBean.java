// Stand-in for the host application server: DeploymentMBean, with the members this project calls.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface DeploymentMBean extends WebLogicMBean {
}
