/*
 * Describes a deployment as read-only data: its path and plan path, deployment type, name, and
 * archive, plan, spec and impl version strings.
 */
package weblogic.management.rest.wls.model;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Description of a WebLogic Application Deployment.
 */
public interface DeploymentDescription extends RestModel {

    @ReadOnly
    String getDeploymentPath();

    void setDeploymentPath(String deploymentPath);

    @ReadOnly
    String getPlanPath();

    void setPlanPath(String planPath);

    /**
     * Deployment type allows the two values Deployment allows for its type plus "unknown", giving
     * "application", "library" or "unknown".
     */
    @ReadOnly
    @LegalValues(values={"application", "library", "unknown"})
    String getDeploymentType();

    void setDeploymentType(String deploymentType);

    @ReadOnly
    String getName();

    void setName(String name);

    @ReadOnly
    String getArchiveVersion();

    void setArchiveVersion(String archiveVersion);

    @ReadOnly
    String getPlanVersion();

    void setPlanVersion(String planVersion);

    @ReadOnly
    String getSpecVersion();

    void setSpecVersion(String specVersion);

    @ReadOnly
    String getImplVersion();

    void setImplVersion(String implVersion);
}
