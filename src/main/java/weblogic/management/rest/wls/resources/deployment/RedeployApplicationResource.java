/*
 * Redeploys the application named by the "application" path parameter, either as it stands or with
 * new files uploaded in the same POST. JAX-RS picks uploadAndRedeployApplication for
 * multipart/form-data bodies and redeployApplication for the others. Both end in the inherited
 * getJobResponse with RedeployApplicationJobMessages. The upload path reads the archive part, the
 * plan part and their version fields from the form, and passes them all to
 * ApplicationOperationUtils in one call.
 */
package weblogic.management.rest.wls.resources.deployment;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.utils.MultipartRequestMap;

import weblogic.management.rest.wls.utils.ApplicationOperationUtils;

/**
 * Redeploy an application.
 *
 * The post may contain updated archive and/or plan(s).
 */
public class RedeployApplicationResource extends DeploymentOperationResource {

    /**
     * Chosen for POSTs that are not multipart form data. No files are read, so only the name and
     * the detached flag reach ApplicationOperationUtils.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response redeployApplication(@QueryParam("__detached")
                                        @DefaultValue("false")
                                        boolean detached,
                                        @PathParam("application")
                                        String name) throws Exception {
        return getJobResponse(name,
                              ApplicationOperationUtils.redeployApplication(getRequest(), name, detached),
                              new RedeployApplicationJobMessages());
    }

    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public Response uploadAndRedeployApplication(@QueryParam("__detached")
                                                 @DefaultValue("false")
                                                 boolean detached,
                                                 @PathParam("application")
                                                 String name) throws Exception {
        if (isMultipartRequest(getRequest())) {
            // The form is parsed once, and every part and field below is read from this map.
            MultipartRequestMap map = new MultipartRequestMap(getRequest());
            // Form names used: "deployment" supplies the archive stream and file name, "plan"
            // supplies the plan stream and file name, and "archiveVersion" and "planVersion" are
            // text fields. The argument order must follow the redeployApplicationWithUpload
            // signature.
            return getJobResponse(name,
                                  ApplicationOperationUtils.redeployApplicationWithUpload(getRequest(), name,
                                                                                          map.getInputStream("deployment"),
                                                                                          map.getFileName("deployment"),
                                                                                          map.getInputStream("plan"),
                                                                                          map.getFileName("plan"),
                                                                                          map.getStringParameter("archiveVersion"),
                                                                                          map.getStringParameter("planVersion"),
                                                                                          detached),
                                  new RedeployApplicationJobMessages());
        } else {
            // When the request is not recognized as multipart, this falls back to the same plain
            // redeploy that redeployApplication performs.
            return getJobResponse(name,
                                  ApplicationOperationUtils.redeployApplication(getRequest(), name, detached),
                                  new RedeployApplicationJobMessages());
        }
    }

    /**
     * Supplies the redeploy texts for the job response. A new instance is built for each request.
     */
    private class RedeployApplicationJobMessages implements DeploymentOperationResource.JobMessages {
        @Override
        public String getSuccessMessage(String name) {
            return wlsFormatter().msgRedeployedApplication(name);
        }

        @Override
        public String getFailureMessage(String name) {
            return wlsFormatter().msgRedeployApplicationFailed(name);
        }

        @Override
        public String getRunningMessage(String name) {
            return wlsFormatter().msgRedeployingApplication(name);
        }

        @Override
        public String getIncompatibleStateMessage(String name, String state) {
            // No incompatible-state message is defined for a redeploy, so null is returned.
            return null;
        }
    }

}
