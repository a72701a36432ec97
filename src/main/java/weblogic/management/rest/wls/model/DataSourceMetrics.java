/*
 * Carries one server's runtime statistics for a data source: state, leaked connections and
 * reconnect failures, prepared statement cache counters, active and waiting connection counts,
 * capacity and availability figures. Every property is read-only and all but the server name and
 * state are primitives, so those numbers can never be null. The primitive type fixes each range:
 * int values top out at 2147483647, long values at 9223372036854775807.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for server specific metrics for a DataSource
 */
public interface DataSourceMetrics extends RestModel {

    /**
     * Server name identifies which server the other values in this object describe.
     */
    @ReadOnly
    String getServerName();

    void setServerName(String serverName);

    @ReadOnly
    String getState();

    void setState(String state);

    @ReadOnly
    int getLeakedConnectionCount();

    void setLeakedConnectionCount(int leakedConnectionCount);

    @ReadOnly
    int getFailuresToReconnectCount();

    void setFailuresToReconnectCount(int failuresToReconnectCount);

    @ReadOnly
    int getConnectionDelayTime();

    void setConnectionDelayTime(int connectionDelayTime);

    /**
     * Prepared statement cache access, add and delete counts are long, while the current size, hit
     * and miss counts below are int and share int's upper limit.
     */
    @ReadOnly
    long getPrepStmtCacheAccessCount();

    void setPrepStmtCacheAccessCount(long prepStmtCacheAccessCount);

    @ReadOnly
    long getPrepStmtCacheAddCount();

    void setPrepStmtCacheAddCount(long prepStmtCacheAddCount);

    @ReadOnly
    long getPrepStmtCacheDeleteCount();

    void setPrepStmtCacheDeleteCount(long prepStmtCacheDeleteCount);

    @ReadOnly
    int getPrepStmtCacheCurrentSize();

    void setPrepStmtCacheCurrentSize(int prepStmtCacheCurrentSize);

    @ReadOnly
    int getPrepStmtCacheHitCount();

    void setPrepStmtCacheHitCount(int prepStmtCacheHitCount);

    @ReadOnly
    int getPrepStmtCacheMissCount();

    void setPrepStmtCacheMissCount(int prepStmtCacheMissCount);

    /**
     * Active connections come in three int forms: the current count, the high count and the
     * average count.
     */
    @ReadOnly
    int getActiveConnectionsCurrentCount();

    void setActiveConnectionsCurrentCount(int activeConnectionsCurrentCount);

    @ReadOnly
    int getWaitingForConnectionCurrentCount();

    void setWaitingForConnectionCurrentCount(int waitingForConnectionCurrentCount);

    @ReadOnly
    int getActiveConnectionsHighCount();

    void setActiveConnectionsHighCount(int activeConnectionsHighCount);

    @ReadOnly
    int getActiveConnectionsAverageCount();

    void setActiveConnectionsAverageCount(int activeConnectionsAverageCount);

    /**
     * Reserve requests are counted as a long, with failed reserve requests kept in a separate
     * long.
     */
    @ReadOnly
    long getReserveRequestCount();

    void setReserveRequestCount(long reserveRequestCount);

    @ReadOnly
    long getFailedReserveRequestCount();

    void setFailedReserveRequestCount(long failedReserveRequestCount);

    @ReadOnly
    int getWaitingForConnectionHighCount();

    void setWaitingForConnectionHighCount(int waitingForConnectionHighCount);

    /**
     * Waiting for a connection is reported as a long total alongside separate long success and
     * failure totals.
     */
    @ReadOnly
    long getWaitingForConnectionTotal();

    void setWaitingForConnectionTotal(long waitingForConnectionTotal);

    @ReadOnly
    long getWaitingForConnectionSuccessTotal();

    void setWaitingForConnectionSuccessTotal(long waitingForConnectionSuccessTotal);

    @ReadOnly
    long getWaitingForConnectionFailureTotal();

    void setWaitingForConnectionFailureTotal(long waitingForConnectionFailureTotal);

    /**
     * Wait seconds high count is an int, unlike the long waiting totals just above it.
     */
    @ReadOnly
    int getWaitSecondsHighCount();

    void setWaitSecondsHighCount(int waitSecondsHighCount);

    @ReadOnly
    int getConnectionsTotalCount();

    void setConnectionsTotalCount(int connectionsTotalCount);

    /**
     * Capacity is given as the current value and its high count, both int.
     */
    @ReadOnly
    int getCurrCapacity();

    void setCurrCapacity(int currCapacity);

    @ReadOnly
    int getCurrCapacityHighCount();

    void setCurrCapacityHighCount(int currCapacityHighCount);

    /**
     * Availability comes as current and highest values, for available and for unavailable
     * connections, all int.
     */
    @ReadOnly
    int getNumAvailable();

    void setNumAvailable(int numAvailable);

    @ReadOnly
    int getHighestNumAvailable();

    void setHighestNumAvailable(int highestNumAvailable);

    @ReadOnly
    int getNumUnavailable();

    void setNumUnavailable(int numUnavailable);

    @ReadOnly
    int getHighestNumUnavailable();

    void setHighestNumUnavailable(int highestNumUnavailable);
}
