/*
 * Groups one server's EJB statistics under a server name into five read-only nested models:
 * transaction, timer, pool, cache and locking metrics. Ejb uses this type both for its aggregate
 * metrics and for its list of metrics.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for server specific metrics for an Enterprise JavaBean
 */
public interface EjbMetrics extends RestModel {

    /**
     * Server name is the only scalar property here; the others are nested models.
     */
    @ReadOnly
    String getServerName();

    void setServerName(String serverName);

    @ReadOnly
    EjbTransactionMetrics getTransactionMetrics();

    void setTransactionMetrics(EjbTransactionMetrics transactionMetrics);

    @ReadOnly
    EjbTimerMetrics getTimerMetrics();

    void setTimerMetrics(EjbTimerMetrics timerMetrics);

    @ReadOnly
    EjbPoolMetrics getPoolMetrics();

    void setPoolMetrics(EjbPoolMetrics poolMetrics);

    @ReadOnly
    EjbCacheMetrics getCacheMetrics();

    void setCacheMetrics(EjbCacheMetrics cacheMetrics);

    @ReadOnly
    EjbLockingMetrics getLockingMetrics();

    void setLockingMetrics(EjbLockingMetrics lockingMetrics);
}
