// Stand-in for the host application server: ResourceGroupTemplateMBean, with the members this project calls.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface ResourceGroupTemplateMBean extends WebLogicMBean {
}
