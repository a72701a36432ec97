// Stand-in for the host application server: a hook on the activation of pending configuration changes
// (StandInDomain.addActivationListener). Later parts of the stand-in apply the runtime side effects of
// a configuration change here: new data-source runtimes, deployments, servers' life-cycle beans.
package weblogic.management.internal.domain;

public interface ActivationListener {
  /**
   * Called before the pending configuration (activation.getNewDomain(), in the edit tree) replaces the
   * activated one (activation.getOldDomain()). Throwing refuses the activation: nothing changes, the
   * caller keeps the edit lock, and the activation task reports the exception.
   */
  default void validate(Activation activation) throws Exception {
  }

  /**
   * Called once the pending changes are activated (activation.getNewDomain() is the new activated
   * configuration's root, activation.getOldDomain() a copy of the previous one) and the edit lock is
   * released. An exception is reported by the activation task; the configuration stays activated and
   * the other listeners still run.
   */
  void activated(Activation activation) throws Exception;
}
