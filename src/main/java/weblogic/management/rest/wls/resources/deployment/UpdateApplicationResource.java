/*
 * Updates the application named by the "application" path parameter. The POST calls
 * ApplicationOperationUtils.updateApplication with the __detached flag, then hands the result to
 * the inherited getJobResponse together with UpdateApplicationJobMessages, which supplies the
 * texts.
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
 * Update an application.
 */
public class UpdateApplicationResource extends DeploymentOperationResource {

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateApplication(@QueryParam("__detached")
                                      @DefaultValue("false")
                                      boolean detached,
                                      @PathParam("application")
                                      String name) throws Exception {
        // The __detached flag defaults to false when the query parameter is absent. It is passed
        // unchanged to the update call.
        return getJobResponse(name,
                              ApplicationOperationUtils.updateApplication(getRequest(), name, detached),
                              new UpdateApplicationJobMessages());
    }

    /**
     * Supplies the update texts. It is protected rather than private, so subclasses can also reach
     * it.
     */
    protected class UpdateApplicationJobMessages implements DeploymentOperationResource.JobMessages {
        @Override
        public String getSuccessMessage(String name) {
            return wlsFormatter().msgUpdatedApplication(name);
        }

        @Override
        public String getFailureMessage(String name) {
            return wlsFormatter().msgUpdateApplicationFailed(name);
        }

        @Override
        public String getRunningMessage(String name) {
            return wlsFormatter().msgUpdatingApplication(name);
        }

        @Override
        public String getIncompatibleStateMessage(String name, String state) {
            // No incompatible-state message is defined for an update, so null is returned.
            return null;
        }
    }
}
