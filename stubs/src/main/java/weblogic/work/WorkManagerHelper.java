// Stand-in for the host application server: WorkManagerHelper, run-time adjustments of a work manager.
package weblogic.work;

import weblogic.work.j2ee.J2EEWorkManager;

public class WorkManagerHelper {
  /**
   * Sets the min-threads constraint of the work manager: its pool keeps at least iValue threads.
   *
   * @throws IllegalArgumentException for a negative count or a work manager not made by this server
   */
  public static void updateMinThreadsConstraint(J2EEWorkManager j2EEWorkManager, int iValue) {
    if (!(j2EEWorkManager instanceof ExecutorWorkManager)) {
      throw new IllegalArgumentException("Not a work manager of this server: " + j2EEWorkManager);
    }
    ((ExecutorWorkManager) j2EEWorkManager).setMinThreads(iValue);
  }
}
