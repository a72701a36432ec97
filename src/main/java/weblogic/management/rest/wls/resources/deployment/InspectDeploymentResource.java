package weblogic.management.rest.wls.resources.deployment;

import javax.ws.rs.Consumes;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.DeploymentDescription;
import weblogic.management.rest.wls.model.DeploymentReference;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.WlsDeploymentUtils;

/**
 * Inspects an archive and optional plan on the server without deploying it.
 */
public class InspectDeploymentResource extends BaseResource {

    /**
     * Returns the HTTP methods, parameter descriptions and the properties of a deployment reference.
     * <pre>
     *  curl -X OPTIONS
     *       http://host:port/management/weblogic/version/deployments/inspect
     * </pre>
     * @return template of a deployment reference.
     */
    @OPTIONS
    @Produces("application/json")
    public RestModelResponseBody<DeploymentReference> getTemplateDeploymentReference() throws Exception {
        DeploymentReference template = newModel(DeploymentReference.class);
        // Marking every field as set makes the template list all properties of a deployment
        // reference.
        template.allFieldsSet();
        return restModelResponseBody(DeploymentReference.class, null, template);
    }

    /**
     * Inspects a deployment and its plan.
     * <pre>
     *  curl -X POST
     *   --data-binary @DeploymentReference.json
     *   --header "Content-Type: application/json"
     *   http://host:port/management/weblogic/version/deployments/inspect
     * </pre>
     * @param deploymentReference
     * @return Deployment description for a deployment located on disk.
     * @throws Exception
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public RestModelResponseBody<DeploymentDescription> inspectDeployment(DeploymentReference deploymentReference)
    throws Exception {
        DeploymentDescription model = getTypedModel(DeploymentDescription.class,
                                                                           WlsDeploymentUtils.inspect(getRequest(), deploymentReference.getDeploymentPath(), deploymentReference.getPlanPath())
        );
        // A null description is reported as not found using the deployment path as the name.
        if (model == null) {
            throw notFound(formatter().msgNotFound(deploymentReference.getDeploymentPath()));
        }
        RestModelResponseBody<DeploymentDescription> rb = restModelResponseBody(DeploymentDescription.class, getParentUri(), model);
        return rb;
    }
}
