/*
 * Reports and drives the configuration edit lock through a TransactionHelper. getChangeManager
 * builds a JSON status that gains owner and pending-change fields only while the configuration is
 * locked. The other methods start, cancel, activate or resolve an edit session through the
 * helper's configuration manager.
 */
package weblogic.management.rest.utils;

import org.codehaus.jettison.json.JSONObject;

import weblogic.management.rest.lib.utils.ConfigurationManagerWrapper;
import weblogic.management.rest.lib.utils.TransactionHelper;

/**
 * Contains helper methods for working with the change manager.
 */
public class ChangeManagerHelper {

  public static final String PROP_LOCKED = "locked";
  private static final String PROP_LOCK_OWNER = "lockOwner";
  private static final String PROP_HAS_CHANGES = "hasChanges";

  private TransactionHelper helper;

  protected ChangeManagerHelper(TransactionHelper helper) {
    this.helper = helper;
  }

  protected TransactionHelper getHelper() {
    return helper;
  }

  protected ConfigurationManagerWrapper getConfigurationManager() {
    return getHelper().getConfigurationManager();
  }

  public JSONObject getChangeManager() throws Exception {
    JSONObject item = new JSONObject();
    boolean locked = getHelper().isConfigLocked(); 
    // When unlocked, the result holds only this key, e.g. {"locked": false}.
    item.put(PROP_LOCKED, locked);

    if (locked) {
      ConfigurationManagerWrapper cm = getConfigurationManager();
      item.put(PROP_LOCK_OWNER, cm.getCurrentEditor());
      item.put(PROP_HAS_CHANGES, cm.haveUnactivatedChanges());
    }

    return item;
  }

  public void startEdit() throws Exception {
    getHelper().getConfigurationManager().startEdit(0, -1);
  }

  public void cancelEdit() throws Exception {
    ConfigurationManagerWrapper cm = getConfigurationManager();

    // Pending changes are undone before cancelEdit, so cancelling discards them.
    if (cm.haveUnactivatedChanges()) {
      cm.undoUnactivatedChanges();
    }

    cm.cancelEdit();
  }

  public void activate() throws Exception {
    getHelper().activate();
  }

  public void safeResolve() throws Exception {
    resolve(true);
  }

  public void forceResolve() throws Exception {
    resolve(false);
  }

  /**
   * safeResolve passes true to stop on a conflict and forceResolve passes false. An error read
   * from the resolve result is rethrown, so a failure reaches callers as an exception and a null
   * error means success.
   */
  private void resolve(boolean stopOnConflict) throws Exception {
    Exception e = getConfigurationManager().resolve(stopOnConflict, 0L).getError();

    if (e != null) {
      throw e;
    }
  }
}
