// Stand-in for the host application server: WorkManagerHelper, with the members this project calls.
package weblogic.work;

import weblogic.work.j2ee.J2EEWorkManager;

public class WorkManagerHelper {
  public static void updateMinThreadsConstraint(J2EEWorkManager j2EEWorkManager, int iValue) {
    throw new UnsupportedOperationException();
  }
}
