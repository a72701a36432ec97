/*
 * Holds one server's timer statistics for an EJB as read-only values: timeout and cancelled timer
 * counts as long, active and disabled timer counts as int.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for server specific timer related metrics for an Enterprise JavaBean
 */
public interface EjbTimerMetrics extends RestModel {

    @ReadOnly
    long getTimeoutCount();

    void setTimeoutCount(long timeoutCount);

    @ReadOnly
    long getCancelledTimerCount();

    void setCancelledTimerCount(long cancelledTimerCount);

    /**
     * Active and disabled timer counts use int, so each tops out at 2147483647.
     */
    @ReadOnly
    int getActiveTimerCount();

    void setActiveTimerCount(int activeTimerCount);

    @ReadOnly
    int getDisabledTimerCount();

    void setDisabledTimerCount(int disabledTimerCount);
}
