/*
 * Holds one server's cache statistics for an EJB, all read-only: the cached beans current count as
 * int, and the access, miss, activation and passivation counts as long.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for server specific cache related metrics for an Enterprise JavaBean
 */
public interface EjbCacheMetrics extends RestModel {
    /**
     * Cached beans current count is the only int here, capped at 2147483647; the four other counts
     * use long.
     */
    @ReadOnly
    int getCachedBeansCurrentCount();

    void setCachedBeansCurrentCount(int cachedBeansCurrentCount);

    @ReadOnly
    long getCacheAccessCount();

    void setCacheAccessCount(long cacheAccessCount);

    @ReadOnly
    long getCacheMissCount();

    void setCacheMissCount(long cacheMissCount);

    @ReadOnly
    long getActivationCount();

    void setActivationCount(long activationCount);

    @ReadOnly
    long getPassivationCount();

    void setPassivationCount(long passivationCount);
}
