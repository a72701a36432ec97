/*
 * Serves one library named by the "library" path parameter. A GET returns the library's model with
 * a link to the redeploy action, and a DELETE starts an undeploy job. The "redeploy" path hands
 * off to RedeployLibraryResource. The undeploy call goes through LibraryOperationUtils, and the
 * inherited getJobResponse turns its result into a response, drawing its texts for the library
 * name from UndeployLibraryJobMessages.
 */
package weblogic.management.rest.wls.resources.deployment;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.Library;
import weblogic.management.rest.wls.utils.LibraryOperationUtils;
import weblogic.management.rest.wls.utils.LibraryUtils;

/**
 * The REST resource for an individual library.
 */
public class LibraryResource extends DeploymentOperationResource {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public RestModelResponseBody<Library> getLibrary(@PathParam("library") String name) throws Exception {
        // The raw library data from LibraryUtils is converted into the typed Library model. A null
        // result is treated as an unknown name.
        Library model = getTypedModel(Library.class, LibraryUtils.getLibrary(getRequest(), name));
        if (model == null) {
            // The error is thrown rather than returned, so the caller gets the not-found error
            // instead of a body.
            throw notFound(formatter().msgNotFound(name));
        }
        RestModelResponseBody<Library> rb = restModelResponseBody(Library.class, getCollectionChildParentUri(), model);
        // The "redeploy" link name matches the sub-resource path declared below.
        addActionResourceLink(rb, "redeploy");
        return rb;
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response undeployLibrary(@QueryParam("__detached")
                                    @DefaultValue("false")
                                    boolean detached,
                                    @PathParam("library")
                                    String name) throws Exception {
        // When __detached is absent it defaults to false. The flag is passed unchanged to the
        // undeploy call.
        return getJobResponse(name,
                              LibraryOperationUtils.undeployLibrary(getRequest(), name, detached),
                              new UndeployLibraryJobMessages());
    }

    @Path("redeploy")
    public RedeployLibraryResource getRedeployLibraryResource() throws Exception {
        return getSubResource(RedeployLibraryResource.class);
    }

    /**
     * Supplies the texts for an undeploy job. It is an inner class so that it can reach
     * wlsFormatter() of the enclosing resource.
     */
    private class UndeployLibraryJobMessages implements DeploymentOperationResource.JobMessages {
        @Override
        public String getSuccessMessage(String name) {
            return wlsFormatter().msgUndeployedLibrary(name);
        }

        @Override
        public String getFailureMessage(String name) {
            return wlsFormatter().msgUndeployLibraryFailed(name);
        }

        @Override
        public String getRunningMessage(String name) {
            return wlsFormatter().msgUndeployingLibrary(name);
        }

        @Override
        public String getIncompatibleStateMessage(String name, String state) {
            // No incompatible-state text is defined for an undeploy, so null is returned.
            return null;
        }
    }
}
