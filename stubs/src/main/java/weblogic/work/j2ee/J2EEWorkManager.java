// Stand-in for the host application server: J2EEWorkManager, with the members this project calls.
package weblogic.work.j2ee;

import commonj.work.WorkManager;

public interface J2EEWorkManager extends WorkManager {
  static WorkManager get(String string1, String string2, String string3) {
    throw new UnsupportedOperationException();
  }
}
