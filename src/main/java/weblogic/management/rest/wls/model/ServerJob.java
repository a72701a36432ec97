/*
 * Narrows Job for server operations. It adds the name of the server and the operation run on it.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

public interface ServerJob extends Job {

    /**
     * Overrides getStatus only to restrict status to three values. setStatus is inherited from Job
     * unchanged.
     */
    @Override
    @ReadOnly
    @LegalValues(values = {"in progress",
        "completed",
        "failed"})
    public String getStatus();

    @ReadOnly
    public String getServerName();
    public void setServerName(String value);

    /**
     * The operation must be one of the seven listed words, such as "start in standby" or "force
     * suspend".
     */
    @ReadOnly
    @LegalValues(values = {"start",
        "shutdown",
        "start in standby",
        "resume",
        "force shutdown",
        "suspending",
        "force suspend"})
    public String getOperation();
    public void setOperation(String value);
}
