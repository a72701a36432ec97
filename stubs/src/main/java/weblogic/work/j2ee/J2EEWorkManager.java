// Stand-in for the host application server: J2EEWorkManager, a commonj work manager that belongs to one
// module of one application. get(...) finds or makes the named work manager of that module; the
// stand-in's work managers run their work on thread pools (weblogic.work.ExecutorWorkManager).
package weblogic.work.j2ee;

import commonj.work.WorkManager;

import weblogic.work.ExecutorWorkManager;

public interface J2EEWorkManager extends WorkManager {
  /**
   * The work manager named string3 of module string2 of application string1, made on first use
   * (the same instance afterwards).
   */
  static WorkManager get(String string1, String string2, String string3) {
    return ExecutorWorkManager.get(string1, string2, string3);
  }

  /** The work manager's name. */
  String getName();

  /** The application the work manager belongs to. */
  String getApplicationName();

  /** The module the work manager belongs to. */
  String getModuleName();
}
