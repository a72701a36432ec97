package weblogic.management.rest.wls.resources.deployment;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;
import org.glassfish.admin.rest.model.RestModelResponseBody;
import org.glassfish.admin.rest.utils.MultipartRequestMap;

import weblogic.management.rest.utils.DeploymentUploadUtils;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.wls.model.Library;
import weblogic.management.rest.wls.utils.LibraryOperationUtils;
import weblogic.management.rest.wls.utils.LibraryUtils;

/**
 * Provides resource for all libraries deployed to the domain.
 *
 */
public class LibrariesResource extends DeploymentOperationResource {

    /**
     * Returns the collection of libraries deployed to the domain.
     * <pre>
     *  curl -X GET http://host:port/management/weblogic/version/deployments/library
     * </pre>
     * @param include Use the <i>__includeFields</i> query parameter to request only the specified fields.
     * @param exclude Use the <i>__excludeFields</i> query parameter to specify fields to exclude.
     * @return Response containing list of libraries.
     */
    @GET
    @Produces("application/json")
    public RestCollectionResponseBody<Library> getLibraries(@QueryParam("__includeFields") String include, @QueryParam("__excludeFields") String exclude)
    throws Exception {
        // Items are keyed by library name; a failed entry is added as a failure and does not stop
        // the listing.
        RestCollectionResponseBody<Library> rb = restCollectionResponseBody(Library.class, "items.name", getParentUri());
        for (WorkResult<String, JSONObject> result : LibraryUtils.getLibraries(getRequest(), getFilter(include, exclude))) {
            if (result.succeeded()) {
                Library model = getTypedModel(Library.class, result.getResult());
                rb.addItem(model, model.getName());
            }
            else {
                rb.addFailure(result.getFailure());
            }
        }
        return rb;
    }

    /**
     * Returns the HTTP methods, parameter descriptions and the properties of a library.
     * <pre>
     *  curl -X OPTIONS
     *       http://host:port/management/weblogic/version/deployments/library
     * </pre>
     * @return JSON representation of a library.
     */
    @OPTIONS
    @Produces("application/json")
    public RestModelResponseBody<Library> getTemplateLibrary() throws Exception {
        Library template = newModel(Library.class);
        template.allFieldsSet();
        // The type is fixed so the template describes a library rather than an application.
        template.setType("library");
        return restModelResponseBody(Library.class, null, template);
    }

    /**
     * Deploys an library to target servers or clusters.
     * <p>
     * <pre>
     *  curl -X POST
     *   --data-binary @Deploy.json
     *   --header "Content-Type: application/json"
     *   http://host:port/management/weblogic/version/deployments/library
     * </pre>
     * @param model
     * @param detached A value of <i>true</i> indicates the deployment runs in the background and
     * the response is immediate.
     * @return Response containing the status of the request. Returns an HTTP 200 status code
     * if the request is synchronous or HTTP 202 if the request is asynchronous. Click on the "job"
     * resource link in the response for details on the status of the running job.
     * @throws Exception
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public Response deployLibrary(@QueryParam("__detached") @DefaultValue("false") boolean detached, Library model)
    throws Exception {
        // Libraries take no plan, so only the deployment path is passed on.
        return deployLibrary(model, model.getDeploymentPath(), detached);
    }

    /**
     * Uploads and deploys an library to target servers or clusters.
     * <p>
     * <pre>
     * curl -u username:password -X POST
     *  -F "model={name:'libName',targets:['server-1']}"
     *  -F "deployment=@SmallLib.war"
     *  http://host:port/management/weblogic/version/deployments/library
     * </pre>
     * @param detached A value of <i>true</i> indicates the deployment runs in the background and
     * the response is immediate.
     * @return Response containing the status of the request. Returns an HTTP 200 status code
     * if the request is synchronous or HTTP 202 if the request is asynchronous. Click on the "job"
     * resource link in the response for details on the status of the background job.
     * @throws Exception
     */
    @POST
    @Consumes("multipart/form-data")
    @Produces("application/json")
    public Response deployLibrary(@QueryParam("__detached") @DefaultValue("false") boolean detached)
    throws Exception {
        MultipartRequestMap map = new MultipartRequestMap(getRequest());
        // The "model" part must hold valid JSON or construction throws before anything is
        // uploaded.
        Library model = getTypedModel(Library.class, new JSONObject(map.getStringParameter("model")));

        // Upload the library
        String libUploadDir = DeploymentUploadUtils.getLibUploadDir(
            MBeanUtils.getAdminServerUploadDirectory(getRequest()), model.getName());

        String libPath = DeploymentUploadUtils.uploadLibrary(getRequest(), libUploadDir, map.getFileName("deployment"), map.getInputStream("deployment"));

        return deployLibrary(model, libPath, detached);
    }

    /**
     * Returns Response with deploy job.
     */
    private Response deployLibrary(Library model, String deploymentPath, boolean detached)
    throws Exception {
        String name = model.getName();
        String[] targets;
        List<String> targetList = model.getTargets();
        // A null or empty target list deploys to the admin server only.
        if ((targetList == null) || (targetList.size() == 0)) {
            targets = new String[]{MBeanUtils.getDomain(getRequest()).getAdminServerName()};
        }
        else {
            targets = targetList.toArray(new String[0]);
        }

        return getJobResponse(name,
                              LibraryOperationUtils.deployLibrary(getRequest(), name, deploymentPath, detached, targets),
                              new DeployLibraryJobMessages(),
                              getChildItemUri(name));
    }

    /**
     * Return a resource for the name. Resource refers to an existing library.
     * @return Resource for the named library.
     */
    @Path("id/{library}")
    public LibraryResource getLibraryResource() throws Exception {
        return getSubResource(LibraryResource.class);
    }

    /**
     * Library deploy has no incompatible-state message; null leaves that failure without text.
     */
    private class DeployLibraryJobMessages implements JobMessages {
        @Override
        public String getSuccessMessage(String name) {
            return wlsFormatter().msgDeployedLibrary(name);
        }
        @Override
        public String getFailureMessage(String name) {
            return wlsFormatter().msgDeployLibraryFailed(name);
        }
        @Override
        public String getRunningMessage(String name) {
            return wlsFormatter().msgDeployingLibrary(name);
        }
        @Override
        public String getIncompatibleStateMessage(String name, String state) {
            return null;
        }
    }
}
