/*
 * Redeploys the library named by the "library" path parameter, with or without an uploaded
 * archive. The two redeployLibrary overloads split on the body type. The multipart overload reads
 * the Content-Type header itself and uploads the archive through
 * LibraryOperationUtils.redeployLibraryWithUpload. The other overload redeploys by name only. Each
 * result goes to the inherited getJobResponse with RedeployLibraryJobMessages.
 */
package weblogic.management.rest.wls.resources.deployment;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.utils.MultipartRequestMap;

import weblogic.management.rest.wls.utils.LibraryOperationUtils;

/**
 * Redeploy a library.
 *
 * The post may contain an updated archive.
 */
public class RedeployLibraryResource extends DeploymentOperationResource {

    /**
     * Takes the raw Content-Type header so the multipart test can be done on the string. A missing
     * header falls through to the plain redeploy.
     */
    @POST
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public Response redeployLibrary(@QueryParam("__detached")
                                    @DefaultValue("false")
                                    boolean detached,
                                    @PathParam("library")
                                    String name,
                                    @HeaderParam("Content-Type")
                                    String mimeType) throws Exception {
        // the header normally carries a boundary parameter after the media type
        if (mimeType != null && mimeType.startsWith(MediaType.MULTIPART_FORM_DATA)) {
            // The archive is the "deployment" part, as in the other uploads ("library" is still
            // read when there is none); a library redeploy takes no plan or version fields.
            MultipartRequestMap map = new MultipartRequestMap(getRequest());
            // Example: a form with only a "library" part uses that part, and a form with both
            // parts uses "deployment".
            String part = map.has("deployment") ? "deployment" : "library";
            return getJobResponse(name,
                                  LibraryOperationUtils.redeployLibraryWithUpload(getRequest(), name,
                                                                                  map.getInputStream(part),
                                                                                  map.getFileName(part),
                                                                                  detached),
                                  new RedeployLibraryJobMessages());
        } else {
            // Reached when the header is absent or is not multipart form data. The body is not
            // read, and the library is redeployed by name.
            return getJobResponse(name,
                                  LibraryOperationUtils.redeployLibrary(getRequest(), name, detached),
                                  new RedeployLibraryJobMessages());
        }
    }

    /**
     * Selected for POSTs whose body is not multipart form data. It performs the same plain
     * redeploy as the fallback branch above.
     */
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response redeployLibrary(@QueryParam("__detached")
                                    @DefaultValue("false")
                                    boolean detached,
                                    @PathParam("library")
                                    String name) throws Exception {
        return getJobResponse(name,
                              LibraryOperationUtils.redeployLibrary(getRequest(), name, detached),
                              new RedeployLibraryJobMessages());
    }

    /**
     * Supplies the redeploy texts for library jobs, built fresh for each request through
     * wlsFormatter().
     */
    private class RedeployLibraryJobMessages implements DeploymentOperationResource.JobMessages {
        @Override
        public String getSuccessMessage(String name) {
            return wlsFormatter().msgRedeployedLibrary(name);
        }

        @Override
        public String getFailureMessage(String name) {
            return wlsFormatter().msgRedeployLibraryFailed(name);
        }

        @Override
        public String getRunningMessage(String name) {
            return wlsFormatter().msgRedeployingLibrary(name);
        }

        @Override
        public String getIncompatibleStateMessage(String name, String state) {
            // No incompatible-state message is defined for a library redeploy, so null is
            // returned.
            return null;
        }
    }
}
