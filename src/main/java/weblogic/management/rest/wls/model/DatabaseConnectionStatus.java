package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for a status of a Database Connection Test
 */
public interface DatabaseConnectionStatus extends RestModel {

    @ReadOnly
    boolean getOk();

    void setOk(boolean ok);

    /**
     * Cause is a list of strings, so one status can carry several messages.
     */
    @ReadOnly
    List<String> getCause();

    void setCause(List<String> cause);
}
