package weblogic.management.rest.lib.utils;

/**
 * A running activation or resolve of configuration changes.
 */
public interface ActivationTaskWrapper {
  /**
   * Called before getError, as TransactionHelper.waitFor does, so the outcome is read only once
   * the task has ended.
   */
  void waitForTaskCompletion() throws Exception;

  /** The failure of the task, or null when it succeeded. */
  Exception getError() throws Exception;
}
