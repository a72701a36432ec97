/*
 * Describes a job as a RestModel in which every getter is marked @ReadOnly. It carries an id,
 * name, type, status, description, begin and end times, and an error string.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;
import org.glassfish.admin.rest.composite.metadata.Units;

public interface Job extends RestModel {

    @ReadOnly
    public String getId();
    public void setId(String value);

    @ReadOnly
    public String getName();
    public void setName(String value);

    /**
     * By this list, a job's type is either "server" or "deployment".
     */
    @ReadOnly
    @LegalValues(values = {"server",
        "deployment"})
    public String getType();
    public void setType(String value);

    @ReadOnly
    public String getStatus();
    public void setStatus(String value);

    @ReadOnly
    public String getDescription();
    public void setDescription(String value);

    /**
     * Begin and end times are longs tagged with date units. The same tag is on both, so the two
     * can be compared directly.
     */
    @ReadOnly
    @Units(units="date")
    public long getBeginTime();
    public void setBeginTime(long value);

    @ReadOnly
    @Units(units="date")
    public long getEndTime();
    public void setEndTime(long value);

    @ReadOnly
    public String getError();
    public void setError(String value);
}
