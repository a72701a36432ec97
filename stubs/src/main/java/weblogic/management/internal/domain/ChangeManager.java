// Stand-in for the host application server: the change management of the stand-in domain's
// configuration, behind ConfigurationManagerMBean, EditServiceMBean and EditAccess. There is one edit
// session ("default") and one edit lock, held by one user at a time (the thread's CurrentUser).
//  - The pending configuration (the edit tree) is a copy of the activated one (the config tree).
//    Taking the lock copies activated -> pending unless pending changes exist.
//  - Changes to the pending configuration (set, create, destroy through its beans) need the lock: a
//    tree listener refuses them from anybody else, and notes that unactivated changes exist.
//  - save() marks the changes made so far as saved; stopEdit() releases the lock keeping the saved
//    changes (unsaved ones are dropped); cancelEdit() releases it dropping every pending change;
//    undoUnactivatedChanges() drops them and keeps the lock.
//  - activate() validates, copies pending -> activated, releases the lock and tells the activation
//    listeners, which apply the runtime side effects; the returned task is complete.
//  - Taking, cancelling, activating and resolving the lock needs the role Admin or Deployer.
//  - The lock can be taken with a timeout: after it the lock counts as expired and another user's
//    startEdit takes it over (with the pending changes). A timeout <= 0 (e.g. -1) never expires.
package weblogic.management.internal.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.management.ObjectName;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.internal.BeanChange;
import weblogic.management.internal.BeanNode;
import weblogic.management.internal.BeanTree;
import weblogic.management.internal.BeanTreeListener;
import weblogic.management.internal.BeanType;
import weblogic.management.internal.MBeanProxy;
import weblogic.management.mbeanservers.edit.ActivationTaskMBean;
import weblogic.management.mbeanservers.edit.ConfigurationManagerMBean;
import weblogic.management.mbeanservers.edit.EditServiceMBean;
import weblogic.management.provider.EditAccess;
import weblogic.security.internal.CurrentUser;

public final class ChangeManager implements EditAccess {
  private static final Logger LOG = Logger.getLogger(ChangeManager.class.getName());

  /** The ObjectName of the ConfigurationManagerMBean in the edit MBean server. */
  public static final String CONFIGURATION_MANAGER_OBJECT_NAME =
      "com.bea:Name=ConfigurationManager,Type=" + ConfigurationManagerMBean.class.getName();

  private final BeanTree config;
  private final BeanTree edit;

  /** Guards the lock state; waiting startEdit calls wait on it. */
  private final Object lock = new Object();
  /** Serializes activations (validation, copy and listeners). */
  private final Object activationLock = new Object();

  private String editor;
  private boolean exclusive;
  private long lockTime;
  private long timeoutMillis;
  /** Changes were made to the pending configuration since it was last copied from the activated one. */
  private boolean pendingChanges;
  /** Changes were made since the last save() (or since the pending copy was taken). */
  private boolean unsavedChanges;
  /** The pending configuration as of the last save(), while saved changes exist; else null. */
  private BeanTree saved;
  private long activations;

  private final List<ActivationListener> activationListeners = new CopyOnWriteArrayList<>();
  private final List<Consumer<BeanTree>> resetListeners = new CopyOnWriteArrayList<>();

  private final BeanNode editService;
  private final BeanNode configurationManager;

  ChangeManager(BeanTree config, BeanTree edit) {
    this.config = config;
    this.edit = edit;
    edit.addListener(new BeanTreeListener() {
      @Override
      public void beforeChange(BeanChange change) {
        checkChange(change);
      }

      @Override
      public void afterChange(BeanChange change) {
        synchronized (lock) {
          pendingChanges = true;
          unsavedChanges = true;
        }
      }
    });
    configurationManager = EditBehaviors.configurationManager(this);
    editService = EditBehaviors.editService(this, configurationManager);
  }

  // ---------------------------------------------------------------- beans and hooks

  /** The EditServiceMBean of the edit MBean server (ObjectName EditServiceMBean.OBJECT_NAME). */
  public EditServiceMBean getEditService() {
    return editService.as(EditServiceMBean.class);
  }

  /** The ConfigurationManagerMBean (ObjectName CONFIGURATION_MANAGER_OBJECT_NAME). */
  public ConfigurationManagerMBean getConfigurationManager() {
    return configurationManager.as(ConfigurationManagerMBean.class);
  }

  public void addActivationListener(ActivationListener listener) {
    activationListeners.add(listener);
  }

  /**
   * Adds a listener told after a tree's beans were all replaced by a copy (BeanTree.copyFrom, no
   * per-bean changes are told): the edit tree when the pending configuration is recopied or dropped,
   * the config tree on activation.
   */
  public void addResetListener(Consumer<BeanTree> listener) {
    resetListeners.add(listener);
  }

  // ---------------------------------------------------------------- EditAccess

  @Override
  public String getEditSessionName() {
    return StandInDomain.EDIT_SESSION_NAME;
  }

  /**
   * False: there is one edit session, and the activated configuration changes only by activating it,
   * so it never has to merge changes activated by another session.
   */
  @Override
  public boolean isMergeNeeded() {
    return false;
  }

  @Override
  public DomainMBean getDomainBean() {
    return edit.getRoot().as(DomainMBean.class);
  }

  // ---------------------------------------------------------------- the lock

  @Override
  public void startEdit(int waitTimeMillis, int timeoutMillis) {
    startEdit(waitTimeMillis, timeoutMillis, false);
  }

  /**
   * Takes the edit lock for the current user (waiting up to waitTimeMillis for another user's lock to be
   * released or to expire; a negative wait waits until then). Taking it anew copies the activated
   * configuration into the pending one unless pending changes exist. The user holding it already renews
   * its timeout.
   *
   * @throws EditLockException naming the holder when another user keeps the lock
   */
  @Override
  public void startEdit(int waitTimeMillis, int timeoutMillis, boolean exclusive) {
    requireEditRole("startEdit");
    String user = CurrentUser.get();
    long start = System.currentTimeMillis();
    boolean reset = false;
    synchronized (lock) {
      while (editor != null && !editor.equals(user) && !expired()) {
        long now = System.currentTimeMillis();
        long remaining = waitTimeMillis < 0 ? Long.MAX_VALUE : start + waitTimeMillis - now;
        if (remaining <= 0) {
          // Where WebLogic throws EditTimedOutException once the wait runs out, this stub throws
          // its EditLockException.
          throw new EditLockException("Cannot start an edit session for user " + user
              + ": the configuration is locked by user " + editor + lockDetails()
              + (waitTimeMillis > 0 ? " (waited " + waitTimeMillis + " ms)" : ""), editor);
        }
        long untilExpiry = this.timeoutMillis > 0 ? lockTime + this.timeoutMillis - now : Long.MAX_VALUE;
        long wait = Math.max(1L, Math.min(remaining, untilExpiry));
        try {
          lock.wait(wait);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new EditLockException("Interrupted while waiting for the edit lock held by user " + editor, editor);
        }
      }
      boolean fresh = !user.equals(editor);
      editor = user;
      this.exclusive = exclusive;
      this.timeoutMillis = timeoutMillis;
      lockTime = System.currentTimeMillis();
      if (fresh) {
        LOG.info("User " + user + " started an edit session.");
      }
      if (fresh && !pendingChanges) {
        edit.copyFrom(config);
        unsavedChanges = false;
        saved = null;
        reset = true;
      }
    }
    if (reset) {
      fireReset(edit);
    }
  }

  /** Releases the lock keeping the saved pending changes; unsaved ones are dropped. */
  @Override
  public void stopEdit() {
    boolean reset = false;
    synchronized (lock) {
      if (editor == null) {
        return;
      }
      requireEditor("stopEdit");
      if (unsavedChanges) {
        edit.copyFrom(saved != null ? saved : config);
        pendingChanges = saved != null;
        unsavedChanges = false;
        reset = true;
      }
      release();
    }
    if (reset) {
      fireReset(edit);
    }
  }

  /** Releases the lock dropping every pending change. Nothing happens when nobody holds the lock. */
  @Override
  public void cancelEdit() {
    requireEditRole("cancelEdit");
    synchronized (lock) {
      if (editor == null) {
        return;
      }
      requireEditor("cancelEdit");
      dropPendingChanges();
      release();
    }
    LOG.info("User " + CurrentUser.get() + " cancelled the edit session.");
    fireReset(edit);
  }

  /** Drops every pending change (the pending configuration becomes a copy of the activated one); the lock is kept. */
  @Override
  public void undoUnactivatedChanges() {
    synchronized (lock) {
      requireEditor("undoUnactivatedChanges");
      dropPendingChanges();
    }
    fireReset(edit);
  }

  /** True when the pending configuration holds changes not activated yet. */
  @Override
  public boolean haveUnactivatedChanges() {
    synchronized (lock) {
      return pendingChanges;
    }
  }

  /** Marks the pending changes made so far as saved: stopEdit keeps them. */
  @Override
  public void save() {
    // Unlike WebLogic, whose save() validates the pending changes and throws ValidationException
    // for invalid ones, this stub saves without validating.
    synchronized (lock) {
      requireEditor("save");
      if (unsavedChanges) {
        saved = edit.copy("saved");
        unsavedChanges = false;
      }
    }
  }

  /** The user holding the edit lock (also when it expired), or null. */
  @Override
  public String getCurrentEditor() {
    synchronized (lock) {
      return editor;
    }
  }

  /** True when the lock was taken with a timeout that has passed. */
  @Override
  public boolean isCurrentEditorExpired() {
    synchronized (lock) {
      return editor != null && expired();
    }
  }

  @Override
  public boolean isCurrentEditorExclusive() {
    synchronized (lock) {
      return editor != null && exclusive;
    }
  }

  /** True when the current user holds the edit lock. */
  @Override
  public boolean isEditor() {
    String user = CurrentUser.get();
    synchronized (lock) {
      return user.equals(editor);
    }
  }

  // ---------------------------------------------------------------- activation

  /**
   * Activates the pending changes of the current user's edit session: the activation listeners validate
   * them, the pending configuration is copied into the activated one (references re-pointed), the lock is
   * released and the listeners apply the side effects. The work is done when this returns; timeoutMillis
   * is not needed for it.
   *
   * @return the completed task; its error is the validation failure (nothing changed, the lock is kept)
   *         or the first failure of a listener applying the changes (they stay activated)
   * @throws EditLockException when the current user is not in the edit session
   */
  @Override
  public ActivationTaskMBean activate(long timeoutMillis) {
    requireEditRole("activate");
    String user = CurrentUser.get();
    synchronized (activationLock) {
      Activation activation;
      synchronized (lock) {
        requireEditor("activate");
        Exception invalid = validate(new Activation(user, activations + 1, config.getRoot(), edit.getRoot()));
        if (invalid != null) {
          return new ActivationTask("activate", user, invalid);
        }
        BeanTree previous = config.copy("previous");
        config.copyFrom(edit);
        activations++;
        pendingChanges = false;
        unsavedChanges = false;
        saved = null;
        release();
        activation = new Activation(user, activations, previous.getRoot(), config.getRoot());
      }
      fireReset(config);
      Exception error = null;
      for (ActivationListener l : activationListeners) {
        try {
          l.activated(activation);
        } catch (Exception e) {
          if (error == null) {
            error = e;
          } else {
            error.addSuppressed(e);
          }
        }
      }
      LOG.info("User " + user + " activated the pending changes (activation " + activation.getVersion() + ")"
          + (error != null ? "; applying them failed: " + error : "."));
      return new ActivationTask("activate", user, error);
    }
  }

  /**
   * Resolves conflicts between the pending changes and changes activated since they were started. The
   * stand-in's one edit session is the only way to activate changes, so there is nothing to merge: the
   * returned task is complete without error.
   *
   * @throws EditLockException when the current user is not in the edit session
   */
  @Override
  public ActivationTaskMBean resolve(boolean stopOnConflict, long timeoutMillis) {
    requireEditRole("resolve");
    synchronized (lock) {
      requireEditor("resolve");
    }
    return new ActivationTask("resolve", CurrentUser.get(), null);
  }

  // ---------------------------------------------------------------- references

  /**
   * Clears the references the pending configuration holds to a bean (or to beans inside it), as done
   * before destroying it. The bean may belong to another copy of the configuration: the bean at the same
   * place in the pending one is meant.
   */
  @Override
  public void removeReferencesToBean(DescriptorBean bean) {
    removeReferencesTo(bean);
  }

  /** removeReferencesToBean for any bean of the configuration. */
  public void removeReferencesTo(Object bean) {
    synchronized (lock) {
      requireEditor("removeReferencesToBean");
    }
    BeanNode target = pendingNode(bean);
    if (target == null) {
      return;
    }
    List<BeanNode> nodes = new ArrayList<>();
    edit.getRoot().forEachNode(nodes::add);
    for (BeanNode n : nodes) {
      for (BeanType.Property p : n.getType().getProperties().values()) {
        if (p.getKind() == BeanType.Kind.REFERENCE || p.getKind() == BeanType.Kind.REFERENCES) {
          Object v = n.getStored(p.getName());
          Object kept = BeanNode.withoutReferencesInto(v, target);
          if (kept != v) {
            n.set(p.getName(), kept);
          }
        }
      }
    }
  }

  /** The pending configuration's bean for a bean of any copy of the configuration, or null. */
  private BeanNode pendingNode(Object bean) {
    if (bean == null) {
      return null;
    }
    BeanNode n = BeanNode.of(bean);
    if (n != null) {
      if (n.getTree() == edit && edit.getRoot().contains(n)) {
        return n;
      }
      BeanNode same = edit.resolve(n.getPath());
      return same != null && same.getType().getInterface() == n.getType().getInterface() ? same : null;
    }
    // a proxy of another kind (e.g. a JMX proxy): find the bean by its ObjectName
    ObjectName name = null;
    if (java.lang.reflect.Proxy.isProxyClass(bean.getClass())
        && java.lang.reflect.Proxy.getInvocationHandler(bean) instanceof MBeanProxy) {
      name = ((MBeanProxy) java.lang.reflect.Proxy.getInvocationHandler(bean)).getObjectName();
    } else if (bean instanceof ObjectName) {
      name = (ObjectName) bean;
    } else {
      try {
        Object on = bean.getClass().getMethod("getObjectName").invoke(bean);
        name = on instanceof ObjectName ? (ObjectName) on : null;
      } catch (Exception e) {
        return null;
      }
    }
    if (name == null) {
      return null;
    }
    final ObjectName wanted = name;
    final BeanNode[] found = new BeanNode[1];
    edit.getRoot().forEachNode(c -> {
      if (found[0] == null && wanted.equals(c.getObjectName())) {
        found[0] = c;
      }
    });
    return found[0];
  }

  // ---------------------------------------------------------------- helpers

  /** Refuses a change to the pending configuration from anybody but the lock holder. */
  private void checkChange(BeanChange change) {
    String user = CurrentUser.get();
    synchronized (lock) {
      if (editor == null) {
        throw new EditLockException("Not in an edit session: user " + user
            + " must start an edit session (startEdit) before changing the configuration (" + describe(change)
            + ")", null);
      }
      if (!editor.equals(user)) {
        throw new EditLockException("Not in an edit session: the configuration is locked by user " + editor
            + lockDetails() + "; user " + user + " cannot change it (" + describe(change) + ")", editor);
      }
    }
  }

  private static String describe(BeanChange change) {
    String what = change.getNode().getObjectName() + " " + change.getProperty();
    switch (change.getKind()) {
      case CREATE:
        return "create " + change.getChildName() + " in " + what;
      case DESTROY:
        return "destroy " + change.getChildName() + " in " + what;
      default:
        return "set " + what;
    }
  }

  /** Throws unless the current user holds the lock (call holding lock). */
  private void requireEditor(String operation) {
    String user = CurrentUser.get();
    if (editor == null) {
      throw new EditLockException("Not in an edit session: user " + user + " must start an edit session"
          + " (startEdit) before " + operation, null);
    }
    if (!editor.equals(user)) {
      throw new EditLockException("Not in an edit session: the configuration is locked by user " + editor
          + lockDetails() + "; user " + user + " cannot " + operation, editor);
    }
  }

  /** Throws unless the current user may take, cancel, activate or resolve the edit lock. */
  private void requireEditRole(String operation) {
    if (!CurrentUser.isKernelOrInRole("Admin", "Deployer")) {
      throw new EditLockException("User " + CurrentUser.get() + " cannot " + operation
          + ": it needs the role Admin or Deployer", getCurrentEditor());
    }
  }

  private String lockDetails() {
    StringBuilder sb = new StringBuilder(" since ").append(new Date(lockTime));
    if (exclusive) {
      sb.append(", exclusively");
    }
    if (expired()) {
      sb.append(", expired");
    } else if (timeoutMillis > 0) {
      sb.append(", until ").append(new Date(lockTime + timeoutMillis));
    }
    return sb.toString();
  }

  private boolean expired() {
    return timeoutMillis > 0 && System.currentTimeMillis() - lockTime >= timeoutMillis;
  }

  private void dropPendingChanges() {
    edit.copyFrom(config);
    pendingChanges = false;
    unsavedChanges = false;
    saved = null;
  }

  private void release() {
    editor = null;
    exclusive = false;
    lockTime = 0L;
    timeoutMillis = 0L;
    lock.notifyAll();
  }

  private Exception validate(Activation activation) {
    DomainMBean domain = activation.getNewDomainBean();
    // This stub only checks that the admin server is configured and asks the listeners; WebLogic
    // also validates the pending configuration as a whole on activation.
    String admin = domain.getAdminServerName();
    if (admin != null && domain.lookupServer(admin) == null) {
      return new IllegalStateException("The configuration cannot be activated: the domain's admin server "
          + admin + " is not configured");
    }
    for (ActivationListener l : activationListeners) {
      try {
        l.validate(activation);
      } catch (Exception e) {
        return e;
      }
    }
    return null;
  }

  private void fireReset(BeanTree tree) {
    for (Consumer<BeanTree> l : resetListeners) {
      l.accept(tree);
    }
  }

  @Override
  public String toString() {
    synchronized (lock) {
      return "ChangeManager[" + (editor == null ? "unlocked" : "locked by " + editor) + ", "
          + (pendingChanges ? "pending changes" : "no pending changes") + ", " + activations + " activations]";
    }
  }
}
