/*
 * Holds one server's transaction totals for an EJB as three read-only longs: committed, rolled
 * back and timed out.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for server specific transaction related metrics for an Enterprise JavaBean
 */
public interface EjbTransactionMetrics extends RestModel {

    /**
     * Each total is a primitive long, so it is never null and can reach 9223372036854775807.
     */
    @ReadOnly
    long getTransactionsCommittedTotalCount();

    void setTransactionsCommittedTotalCount(long transactionsCommittedTotalCount);

    @ReadOnly
    long getTransactionsRolledBackTotalCount();

    void setTransactionsRolledBackTotalCount(long transactionsRolledBackTotalCount);

    @ReadOnly
    long getTransactionsTimedOutTotalCount();

    void setTransactionsTimedOutTotalCount(long transactionsTimedOutTotalCount);
}
