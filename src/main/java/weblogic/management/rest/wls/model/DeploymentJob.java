/*
 * Describes one deployment job, extending Job with the operation performed, the deployment name
 * and a result for each target.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.metadata.LegalValues;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for a JavaEE Deployment job
 */
public interface DeploymentJob extends Job {

    /**
     * Overrides Job's status to restrict it to five values such as "in progress" and "deferred".
     */
    @Override
    @ReadOnly
    @LegalValues(values={"initialized", "in progress", "completed", "failed", "deferred"})
    String getStatus();

    /**
     * The overriding setter carries no annotation.
     */
    @Override
    void setStatus(String status);

    /**
     * Operation is one of twelve lowercase verbs, e.g. "redeploy" or "unprepare".
     */
    @ReadOnly
    @LegalValues(values={"activate", "prepare", "deactivate", "remove", "unprepare", "distribute", "start", "stop",
            "redeploy", "update", "deploy", "undeploy"})
    String getOperation();

    void setOperation(String operation);

    @ReadOnly
    String getDeploymentName();

    void setDeploymentName(String deploymentName);

    @ReadOnly
    List<DeploymentJobTarget> getTargets();

    void setTargets(List<DeploymentJobTarget> targets);
}
