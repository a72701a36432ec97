// Stand-in for the host application server: RestfulManagementServicesMBean, the tuning of this REST
// management service (timeouts of fanned-out and delegated requests, delegated work manager threads).
package weblogic.management.configuration;

import weblogic.management.WebLogicMBean;

public interface RestfulManagementServicesMBean extends WebLogicMBean {
  int getDelegatedRequestConnectTimeoutMillis();

  int getDelegatedRequestMaxWaitMillis();

  int getDelegatedRequestMinThreads();

  int getDelegatedRequestReadTimeoutMillis();

  int getFannedOutRequestMaxWaitMillis();

  boolean isEnabled();

  void setEnabled(boolean enabled);

  void setDelegatedRequestConnectTimeoutMillis(int millis);

  void setDelegatedRequestMaxWaitMillis(int millis);

  void setDelegatedRequestMinThreads(int threads);

  void setDelegatedRequestReadTimeoutMillis(int millis);

  void setFannedOutRequestMaxWaitMillis(int millis);
}
