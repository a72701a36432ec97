/*
 * Holds one server's locking statistics for an EJB as read-only primitives: lock entries current
 * count and waiter current count as int, and lock manager access, waiter total and timeout total
 * counts as long.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for server specific locking related metrics for an Enterprise JavaBean
 */
public interface EjbLockingMetrics extends RestModel {
    @ReadOnly
    int getLockEntriesCurrentCount();

    void setLockEntriesCurrentCount(int lockEntriesCurrentCount);

    @ReadOnly
    long getLockManagerAccessCount();

    void setLockManagerAccessCount(long lockManagerAccessCount);

    @ReadOnly
    long getWaiterTotalCount();

    void setWaiterTotalCount(long waiterTotalCount);

    /**
     * Waiter current count is an int, kept apart from the long waiter total count above it.
     */
    @ReadOnly
    int getWaiterCurrentCount();

    void setWaiterCurrentCount(int waiterCurrentCount);

    @ReadOnly
    long getTimeoutTotalCount();

    void setTimeoutTotalCount(long timeoutTotalCount);
}
