/*
 * Declares the edit-lock and change-manager operations that TransactionHelper drives. It joins the
 * caller's session when isEditor is true and otherwise calls startEdit(0, -1). It commits with
 * save and then activate, and aborts with undoUnactivatedChanges and cancelEdit.
 */
package weblogic.management.rest.lib.utils;

import weblogic.descriptor.DescriptorBean;

/**
 * The edit lock and the change manager of the configuration, however they are reached.
 */
public interface ConfigurationManagerWrapper {
  void startEdit(int waitTimeInMillis, int timeOutInMillis) throws Exception;

  void startEdit(int waitTimeInMillis, int timeOutInMillis, boolean exclusive) throws Exception;

  void removeReferencesToBean(DescriptorBean configurationMBean) throws Exception;

  boolean haveUnactivatedChanges() throws Exception;

  void undoUnactivatedChanges() throws Exception;

  void save() throws Exception;

  /**
   * The returned task reports failure only through getError, read after waitForTaskCompletion.
   */
  ActivationTaskWrapper resolve(boolean stopOnConflict, long timeout) throws Exception;

  ActivationTaskWrapper activate(long timeout) throws Exception;

  void stopEdit() throws Exception;

  void cancelEdit() throws Exception;

  String getCurrentEditor() throws Exception;

  boolean isCurrentEditorExpired() throws Exception;

  boolean isCurrentEditorExclusive() throws Exception;

  boolean isEditor() throws Exception;
}
