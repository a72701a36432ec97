// Stand-in for the host application server: the failure of an edit-session operation or of a change to
// the pending configuration: the edit lock is held by another user, or the caller is not in an edit
// session. Unchecked, so that it passes unchanged through the bean proxies and the edit operations.
package weblogic.management.internal.domain;

public class EditLockException extends IllegalStateException {
  private static final long serialVersionUID = 1L;

  private final String editor;

  public EditLockException(String message, String editor) {
    super(message);
    this.editor = editor;
  }

  /** The user holding the edit lock when the operation failed, or null when nobody held it. */
  public String getEditor() {
    return editor;
  }
}
