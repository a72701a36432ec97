// Stand-in for the host application server: RestfulManagementServicesMBean, with the members this project calls.
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface RestfulManagementServicesMBean extends WebLogicMBean {
  int getDelegatedRequestConnectTimeoutMillis();

  int getDelegatedRequestMaxWaitMillis();

  int getDelegatedRequestMinThreads();

  int getDelegatedRequestReadTimeoutMillis();

  int getFannedOutRequestMaxWaitMillis();
}
