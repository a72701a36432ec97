// Stand-in for the host application server: ThreadPoolRuntimeMBean, the figures of the threads serving
// the server's work.
package weblogic.management.runtime;

import weblogic.health.HealthState;

public interface ThreadPoolRuntimeMBean extends RuntimeMBean {
  int getExecuteThreadTotalCount();

  int getExecuteThreadIdleCount();

  int getHoggingThreadCount();

  int getStandbyThreadCount();

  int getQueueLength();

  int getPendingUserRequestCount();

  long getCompletedRequestCount();

  /** Completed requests per second, over the time since the previous reading. */
  double getThroughput();

  HealthState getHealthState();
}
