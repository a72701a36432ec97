/*
 * Holds one server's read-only servlet counters: reload and invocation totals, plus total, high
 * and low execution time.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

public interface ServletMetrics extends RestModel {

    @ReadOnly
    public String getServerName();
    public void setServerName(String value);

    @ReadOnly
    public int getReloadTotalCount();
    public void setReloadTotalCount(int value);

    @ReadOnly
    public int getInvocationTotalCount();
    public void setInvocationTotalCount(int value);

    /**
     * The total is a long while high and low are ints, which leaves room for a sum over many
     * invocations that would overflow an int.
     */
    @ReadOnly
    public long getExecutionTimeTotal();
    public void setExecutionTimeTotal(long value);

    @ReadOnly
    public int getExecutionTimeHigh();
    public void setExecutionTimeHigh(int value);

    @ReadOnly
    public int getExecutionTimeLow();
    public void setExecutionTimeLow(int value);
    
}
