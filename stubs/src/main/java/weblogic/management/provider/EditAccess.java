// Stand-in for the host application server: EditAccess, in-process access to the domain's pending
// (editable) configuration and its edit session. Besides the session's name and merge state it offers
// the edit-lock operations of ConfigurationManagerMBean, so that the REST framework can drive the edit
// session in-process; they act for the thread's current user (weblogic.security.internal.CurrentUser)
// and fail with an unchecked exception (IllegalStateException) when another user holds the lock or the
// caller is not in the edit session.
package weblogic.management.provider;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.mbeanservers.edit.ActivationTaskMBean;

public interface EditAccess {
  /** The edit session's name: "default". */
  String getEditSessionName();

  /** Whether the session has to merge changes activated by another session (never in the stand-in). */
  boolean isMergeNeeded();

  /** The root of the pending configuration. */
  DomainMBean getDomainBean();

  /** startEdit(waitTimeMillis, timeoutMillis, false). */
  void startEdit(int waitTimeMillis, int timeoutMillis);

  /**
   * Takes the edit lock for the current user, waiting up to waitTimeMillis for another user's lock;
   * a timeoutMillis of -1 (or 0) never expires. Copies the activated configuration into the pending one
   * unless pending changes exist.
   */
  void startEdit(int waitTimeMillis, int timeoutMillis, boolean exclusive);

  /** Releases the lock, dropping every pending change. */
  void cancelEdit();

  /** Releases the lock, keeping the saved pending changes. */
  void stopEdit();

  /** Marks the pending changes made so far as saved. */
  void save();

  /** Activates the pending changes and releases the lock; the returned task is complete. */
  ActivationTaskMBean activate(long timeoutMillis);

  /** Drops the pending changes, keeping the lock. */
  void undoUnactivatedChanges();

  boolean haveUnactivatedChanges();

  /** Merges changes activated since the session started; the returned task is complete. */
  ActivationTaskMBean resolve(boolean stopOnConflict, long timeoutMillis);

  /** The user holding the lock, or null. */
  String getCurrentEditor();

  boolean isCurrentEditorExpired();

  boolean isCurrentEditorExclusive();

  /** True when the current user holds the lock. */
  boolean isEditor();

  /** Clears the pending configuration's references to a bean (before destroying it). */
  void removeReferencesToBean(DescriptorBean bean);
}
