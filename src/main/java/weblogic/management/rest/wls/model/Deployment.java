/*
 * Base model for a JavaEE deployment, holding name, display name, deployment path, type, state and
 * targets; Application extends it.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.Immutable;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for a JavaEE Deployment
 */
public interface Deployment extends RestModel {

    @Immutable
    String getName();

    void setName(String name);

    @ReadOnly
    String getDisplayName();

    void setDisplayName(String displayName);

    @Immutable
    String getDeploymentPath();

    void setDeploymentPath(String deploymentPath);

    /**
     * Type is restricted to "application" or "library".
     */
    @ReadOnly
    @LegalValues(values={"application", "library"})
    String getType();

    void setType(String type);

    /**
     * State takes one of seven strings; "update pending" contains a space, so matching needs the
     * exact text.
     */
    @ReadOnly
    @LegalValues(values={"new", "failed", "prepared", "retired", "admin", "active", "update pending"})
    String getState();

    void setState(String state);

    @ReadOnly
    List<String> getTargets();

    void setTargets(List<String> targets);
}
