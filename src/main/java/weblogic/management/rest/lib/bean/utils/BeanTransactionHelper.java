/*
 * Lets TransactionHelper's edit-session logic run against the request's EditAccess by adapting it
 * to ConfigurationManagerWrapper. Every wrapper method forwards its arguments to the EditAccess
 * method of the same name and returns that result unchanged. resolve and activate also wrap the
 * returned ActivationTaskMBean, so callers see only waiting and the error.
 */
package weblogic.management.rest.lib.bean.utils;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.mbeanservers.edit.ActivationTaskMBean;
import weblogic.management.provider.EditAccess;
import weblogic.management.rest.lib.utils.ActivationTaskWrapper;
import weblogic.management.rest.lib.utils.ConfigurationManagerWrapper;
import weblogic.management.rest.lib.utils.TransactionHelper;

/**
 * Configuration transactions of the bean tree, run through the request's edit access.
 */
public class BeanTransactionHelper extends TransactionHelper {

  public BeanTransactionHelper(InvocationContext ic) throws Exception {
    // The edit access is looked up once, from the same request handed to the superclass, and this
    // helper stays bound to it for its lifetime.
    super(new EditAccessConfigurationManager(EditUtils.getEditAccess(ic.request())), ic.request());
  }

  /** The change manager operations of an edit access. */
  static class EditAccessConfigurationManager implements ConfigurationManagerWrapper {
    /**
     * Set once in the constructor; a null edit access is not rejected here and would fail on the
     * first forwarded call.
     */
    private final EditAccess editAccess;

    EditAccessConfigurationManager(EditAccess editAccess) {
      this.editAccess = editAccess;
    }

    @Override
    public void startEdit(int waitTimeInMillis, int timeOutInMillis) throws Exception {
      editAccess.startEdit(waitTimeInMillis, timeOutInMillis);
    }

    @Override
    public void startEdit(int waitTimeInMillis, int timeOutInMillis, boolean exclusive) throws Exception {
      // The three-argument form forwards exclusive as given; the two-argument form leaves that
      // choice to EditAccess.
      editAccess.startEdit(waitTimeInMillis, timeOutInMillis, exclusive);
    }

    @Override
    public void removeReferencesToBean(DescriptorBean bean) throws Exception {
      editAccess.removeReferencesToBean(bean);
    }

    @Override
    public boolean haveUnactivatedChanges() throws Exception {
      return editAccess.haveUnactivatedChanges();
    }

    @Override
    public void undoUnactivatedChanges() throws Exception {
      editAccess.undoUnactivatedChanges();
    }

    @Override
    public void save() throws Exception {
      editAccess.save();
    }

    @Override
    public ActivationTaskWrapper resolve(boolean stopOnConflict, long timeout) throws Exception {
      return task(editAccess.resolve(stopOnConflict, timeout));
    }

    @Override
    public ActivationTaskWrapper activate(long timeout) throws Exception {
      return task(editAccess.activate(timeout));
    }

    @Override
    public void stopEdit() throws Exception {
      editAccess.stopEdit();
    }

    @Override
    public void cancelEdit() throws Exception {
      editAccess.cancelEdit();
    }

    @Override
    public String getCurrentEditor() throws Exception {
      return editAccess.getCurrentEditor();
    }

    @Override
    public boolean isCurrentEditorExpired() throws Exception {
      return editAccess.isCurrentEditorExpired();
    }

    @Override
    public boolean isCurrentEditorExclusive() throws Exception {
      return editAccess.isCurrentEditorExclusive();
    }

    @Override
    public boolean isEditor() throws Exception {
      return editAccess.isEditor();
    }

    /**
     * The anonymous wrapper keeps the task reference and calls it on each use, so getError reports
     * the task's state at the time of the call, not when it was wrapped.
     */
    private static ActivationTaskWrapper task(final ActivationTaskMBean task) {
      return new ActivationTaskWrapper() {
        @Override
        public void waitForTaskCompletion() throws Exception {
          task.waitForTaskCompletion();
        }

        @Override
        public Exception getError() throws Exception {
          return task.getError();
        }
      };
    }
  }
}
