/*
 * Reports a deployment job's outcome on one target: its name, type, status and a list of error
 * messages.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for Target of a JavaEE Deployment job
 */
public interface DeploymentJobTarget extends RestModel {

    @ReadOnly
    String getName();

    void setName(String name);

    /**
     * Target type values mix case and spaces, e.g. "JMS server" and "SAF agent", so matching needs
     * the exact text.
     */
    @ReadOnly
    @LegalValues(values={"unknown", "server", "cluster", "JMS server", "virtual host", "SAF agent"})
    String getType();

    void setType(String type);

    /**
     * Target status shares four values with DeploymentJob's status but has "unavailable" where the
     * job has "deferred".
     */
    @ReadOnly
    @LegalValues(values={"initialized", "in progress", "completed", "failed", "unavailable"})
    String getStatus();

    void setStatus(String status);

    @ReadOnly
    List<String> getErrors();

    void setErrors(List<String> errors);

}
