/*
 * Holds one server's pool statistics for an EJB, all read-only: the access, miss, destroyed and
 * timeout totals as long, and pooled beans, beans in use and waiters as current int counts.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for server specific pool related metrics for an Enterprise JavaBean
 */
public interface EjbPoolMetrics extends RestModel {

    @ReadOnly
    long getAccessTotalCount();

    void setAccessTotalCount(long accessTotalCount);

    @ReadOnly
    long getMissTotalCount();

    void setMissTotalCount(long missTotalCount);

    @ReadOnly
    long getDestroyedTotalCount();

    void setDestroyedTotalCount(long destroyedTotalCount);

    @ReadOnly
    int getPooledBeansCurrentCount();

    void setPooledBeansCurrentCount(int pooledBeansCurrentCount);

    @ReadOnly
    int getBeansInUseCurrentCount();

    void setBeansInUseCurrentCount(int beansInUseCurrentCount);

    /**
     * Waiter current count and timeout total count repeat names used in EjbLockingMetrics, but
     * these belong to the pool model, so pool and locking figures stay separate.
     */
    @ReadOnly
    int getWaiterCurrentCount();

    void setWaiterCurrentCount(int waiterCurrentCount);

    @ReadOnly
    long getTimeoutTotalCount();

    void setTimeoutTotalCount(long timeoutTotalCount);
}
