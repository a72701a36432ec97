/*
 * Handles one existing application addressed by the "application" path parameter. A GET returns
 * its model with links to its action and bindables sub-resources. A DELETE undeploys it as a
 * deployment job, and locator methods pass redeploy, update, start, stop and bindables requests to
 * their own resource classes. The undeploy result goes through the inherited getJobResponse, which
 * reads the texts from the inner JobMessages class and turns the result into a not-found error, a
 * bad request, an accepted reply or a completed reply.
 */
package weblogic.management.rest.wls.resources.deployment;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.Application;
import weblogic.management.rest.wls.utils.ApplicationOperationUtils;
import weblogic.management.rest.wls.utils.ApplicationUtils;

public class ApplicationResource extends DeploymentOperationResource {

    @GET
    @Produces("application/json")
    public RestModelResponseBody<Application> getApplication(@PathParam("application") String name) throws Exception {
        Application model = getTypedModel(Application.class, ApplicationUtils.getApplication(getRequest(), name));
        if (model == null) {
            throw notFound(formatter().msgNotFound(name));
        }
        // The parent link points at the collection URI, not this item, because the item is a child
        // of that collection.
        RestModelResponseBody<Application> rb = restModelResponseBody(Application.class, getCollectionChildParentUri(), model);
        // The link names added here match the @Path values of the locator methods below, so each
        // link resolves to a sub-resource.
        addActionResourceLink(rb, "redeploy");
        addActionResourceLink(rb, "update");
        addActionResourceLink(rb, "start");
        addActionResourceLink(rb, "stop");
        addResourceLink(rb, "bindables");
        return rb;
    }

    /**
     * With the default detached=false the reply waits for the job; with true the undeploy runs in
     * the background and the reply comes at once.
     */
    @DELETE
    @Produces("application/json")
    public Response undeployApplication(@QueryParam("__detached") @DefaultValue("false") boolean detached, @PathParam("application") String name)
    throws Exception {
        // No new-item URI is passed, so a completed undeploy is reported through acted() rather
        // than created().
        return getJobResponse(name, ApplicationOperationUtils.undeployApplication(getRequest(), name, detached), new UndeployApplicationJobMessages());
    }

    @Path("redeploy")
    public RedeployApplicationResource getRedeployApplicationResource() throws Exception {
        return getSubResource(RedeployApplicationResource.class);
    }

    @Path("update")
    public UpdateApplicationResource getUpdateApplicationResource() throws Exception {
        return getSubResource(UpdateApplicationResource.class);
    }

    @Path("start")
    public StartApplicationResource getStartApplicationResource() throws Exception {
        return getSubResource(StartApplicationResource.class);
    }

    @Path("stop")
    public StopApplicationResource getStopApplicationResource() throws Exception {
        return getSubResource(StopApplicationResource.class);
    }

    @Path("bindables")
    public ApplicationBindablesResource getApplicationBindablesResource() throws Exception {
        return getSubResource(ApplicationBindablesResource.class);
    }

    /**
     * Supplies the undeploy texts for getJobResponse: success, failure and running messages are
     * localized with the application name.
     */
    private class UndeployApplicationJobMessages implements JobMessages {
        @Override
        public String getSuccessMessage(String name) {
            return wlsFormatter().msgUndeployedApplication(name);
        }
        @Override
        public String getFailureMessage(String name) {
            return wlsFormatter().msgUndeployApplicationFailed(name);
        }
        @Override
        public String getRunningMessage(String name) {
            return wlsFormatter().msgUndeployingApplication(name);
        }
        @Override
        public String getIncompatibleStateMessage(String name, String state) {
            // No text is produced for an incompatible state.
            return null;
        }
    }
}
