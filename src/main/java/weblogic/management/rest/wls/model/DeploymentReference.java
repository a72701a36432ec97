package weblogic.management.rest.wls.model;

import javax.validation.constraints.NotNull;

import org.glassfish.admin.rest.composite.RestModel;

/**
 * Model for a reference to a deployment and its optional plan
 */
public interface DeploymentReference extends RestModel {

    /**
     * Deployment path must not be null, while the plan path is optional and carries no such rule.
     */
    @NotNull
    String getDeploymentPath();

    void setDeploymentPath(String deploymentPath);

    String getPlanPath();

    void setPlanPath(String planPath);
}
