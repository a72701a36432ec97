package weblogic.management.rest.lib.bean.utils;

import java.lang.reflect.Method;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.provider.EditAccess;
import weblogic.management.rest.lib.utils.ActivationTaskWrapper;
import weblogic.management.rest.lib.utils.ConfigurationManagerWrapper;
import weblogic.management.rest.lib.utils.TransactionHelper;

/**
 * Configuration transactions of the bean tree, run through the request's edit access.
 */
public class BeanTransactionHelper extends TransactionHelper {

  public BeanTransactionHelper(InvocationContext ic) throws Exception {
    super(new EditAccessConfigurationManager(EditUtils.getEditAccess(ic.request())), ic.request());
  }

  /**
   * The change manager operations of an edit access. They are called by name, so an edit access
   * that lacks one answers UnsupportedOperationException for it.
   */
  static class EditAccessConfigurationManager implements ConfigurationManagerWrapper {
    private final EditAccess editAccess;

    EditAccessConfigurationManager(EditAccess editAccess) {
      this.editAccess = editAccess;
    }

    @Override
    public void startEdit(int waitTimeInMillis, int timeOutInMillis) throws Exception {
      call(editAccess, "startEdit", new Class<?>[] { int.class, int.class }, waitTimeInMillis, timeOutInMillis);
    }

    @Override
    public void startEdit(int waitTimeInMillis, int timeOutInMillis, boolean exclusive) throws Exception {
      call(editAccess, "startEdit", new Class<?>[] { int.class, int.class, boolean.class }, waitTimeInMillis,
          timeOutInMillis, exclusive);
    }

    @Override
    public void removeReferencesToBean(DescriptorBean bean) throws Exception {
      call(editAccess, "removeReferencesToBean", new Class<?>[] { DescriptorBean.class }, bean);
    }

    @Override
    public boolean haveUnactivatedChanges() throws Exception {
      return Boolean.TRUE.equals(call(editAccess, "haveUnactivatedChanges", new Class<?>[0]));
    }

    @Override
    public void undoUnactivatedChanges() throws Exception {
      call(editAccess, "undoUnactivatedChanges", new Class<?>[0]);
    }

    @Override
    public void save() throws Exception {
      call(editAccess, "save", new Class<?>[0]);
    }

    @Override
    public ActivationTaskWrapper resolve(boolean stopOnConflict, long timeout) throws Exception {
      return task(call(editAccess, "resolve", new Class<?>[] { boolean.class, long.class }, stopOnConflict, timeout));
    }

    @Override
    public ActivationTaskWrapper activate(long timeout) throws Exception {
      return task(call(editAccess, "activate", new Class<?>[] { long.class }, timeout));
    }

    @Override
    public void stopEdit() throws Exception {
      call(editAccess, "stopEdit", new Class<?>[0]);
    }

    @Override
    public void cancelEdit() throws Exception {
      call(editAccess, "cancelEdit", new Class<?>[0]);
    }

    @Override
    public String getCurrentEditor() throws Exception {
      Object editor = call(editAccess, "getCurrentEditor", new Class<?>[0]);
      return (editor != null) ? editor.toString() : null;
    }

    @Override
    public boolean isCurrentEditorExpired() throws Exception {
      return Boolean.TRUE.equals(call(editAccess, "isCurrentEditorExpired", new Class<?>[0]));
    }

    @Override
    public boolean isCurrentEditorExclusive() throws Exception {
      return Boolean.TRUE.equals(call(editAccess, "isCurrentEditorExclusive", new Class<?>[0]));
    }

    @Override
    public boolean isEditor() throws Exception {
      return Boolean.TRUE.equals(call(editAccess, "isEditor", new Class<?>[0]));
    }

    private static ActivationTaskWrapper task(final Object task) {
      return new ActivationTaskWrapper() {
        @Override
        public void waitForTaskCompletion() throws Exception {
          if (task != null) {
            call(task, "waitForTaskCompletion", new Class<?>[0]);
          }
        }

        @Override
        public Exception getError() throws Exception {
          Object error = (task != null) ? call(task, "getError", new Class<?>[0]) : null;
          if (error == null || error instanceof Exception) {
            return (Exception) error;
          }
          return new Exception(error.toString());
        }
      };
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
      Method m = null;
      try {
        m = (target != null) ? target.getClass().getMethod(name, types) : null;
      } catch (NoSuchMethodException e) {
        m = null;
      }
      if (m == null) {
        throw new UnsupportedOperationException("The edit session does not support " + name + ".");
      }
      return PropertyType.invoke(m, target, args);
    }
  }
}
