/*
 * Reports the configuration change manager's status as four read-only values: whether it is locked
 * and by which owner, whether it has changes, and whether a merge is needed.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for the Configuration Change Manager Service
 */
public interface ChangeManager extends RestModel {

    @ReadOnly
    boolean getLocked();

    void setLocked(boolean locked);

    @ReadOnly
    String getLockOwner();

    void setLockOwner(String lockOwner);

    @ReadOnly
    boolean getHasChanges();

    void setHasChanges(boolean hasChanges);

    @ReadOnly
    boolean getMergeNeeded();

    void setMergeNeeded(boolean mergeNeeded);
}
