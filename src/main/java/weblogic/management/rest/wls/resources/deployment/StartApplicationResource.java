/*
 * Starts the application named by the "application" path parameter. The POST calls
 * ApplicationOperationUtils.start with the __detached flag, then hands the result to the inherited
 * getJobResponse together with StartApplicationJobMessages, which supplies the texts.
 */
package weblogic.management.rest.wls.resources.deployment;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.ApplicationOperationUtils;

/**
 * Start an application.
 */
public class StartApplicationResource extends DeploymentOperationResource {

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response startApplication(@QueryParam("__detached")
                                     @DefaultValue("false")
                                     boolean detached,
                                     @PathParam("application")
                                     String name) throws Exception {
        // The __detached flag defaults to false when the query parameter is absent. It is passed
        // unchanged to the start call.
        return getJobResponse(name,
                              ApplicationOperationUtils.start(getRequest(), name, detached),
                              new StartApplicationJobMessages());
    }

    /**
     * Supplies the start-specific job texts. Unlike the redeploy, update and undeploy messages, it
     * also supplies an incompatible-state message.
     */
    private class StartApplicationJobMessages implements DeploymentOperationResource.JobMessages {
        @Override
        public String getSuccessMessage(String name) {
            return wlsFormatter().msgStartedApplication(name);
        }

        @Override
        public String getFailureMessage(String name) {
            return wlsFormatter().msgStartApplicationFailed(name);
        }

        @Override
        public String getRunningMessage(String name) {
            return wlsFormatter().msgStartingApplication(name);
        }

        @Override
        public String getIncompatibleStateMessage(String name, String state) {
            // The raw state string is localized with the inherited localizeDeploymentState before
            // it goes into the not-startable message.
            return wlsFormatter().msgApplicationNotStartable(name, localizeDeploymentState(state));
        }
    }
}
