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
import weblogic.management.rest.wls.model.Application;
import weblogic.management.rest.wls.utils.ApplicationOperationUtils;
import weblogic.management.rest.wls.utils.ApplicationUtils;

/**
 * Provides resource for all applications deployed to the domain.
 */
public class ApplicationsResource extends DeploymentOperationResource {

    /**
     * Returns the collection of deployed applications.
     * <pre>
     *  curl -X GET http://host:port/management/weblogic/version/deployments/application
     * </pre>
     * @param include Use the <i>__includeFields</i> query parameter to request only the specified fields.
     * @param exclude Use the <i>__excludeFields</i> query parameter to specify fields to exclude.
     * @return Response containing list of applications.
     */
    @GET
    @Produces("application/json")
    public RestCollectionResponseBody<Application> getApplications(@QueryParam("__includeFields") String include, @QueryParam("__excludeFields") String exclude)
    throws Exception {
        // Items are keyed by "items.name", so each added item uses the application name as its
        // key.
        RestCollectionResponseBody<Application> rb = restCollectionResponseBody(Application.class, "items.name", getParentUri());
        for (WorkResult<String, JSONObject> result : ApplicationUtils.getApplications(getRequest(), getFilter(include, exclude))) {
            // A failed entry does not abort the listing; it is recorded as a failure next to the
            // successful items.
            if (result.succeeded()) {
                Application model = getTypedModel(Application.class, result.getResult());
                rb.addItem(model, model.getName());
            }
            else {
                Throwable t = result.getFailure();
                if (t != null) {
                    // The stack trace goes to standard error only; the client sees just the
                    // failure added below.
                    t.printStackTrace();
                }
                rb.addFailure(result.getFailure());
            }
        }
        return rb;
    }

    /**
     * Returns the HTTP methods, parameter descriptions and the properties of an application.
     * <pre>
     *  curl -X OPTIONS
     *       http://host:port/management/weblogic/version/deployments/application
     * </pre>
     * @return JSON representation of an application.
     */
    @OPTIONS
    @Produces("application/json")
    public RestModelResponseBody<Application> getTemplateApplication() throws Exception {
        Application template = newModel(Application.class);
        // Marking every field as set makes the template show all properties, not only populated
        // ones.
        template.allFieldsSet();
        // The type is fixed so the template describes an application rather than a library.
        template.setType("application");
        return restModelResponseBody(Application.class, null, template);
    }

    /**
     * Deploys an application to target servers or clusters.
     * <pre>
     *  curl -X POST
     *   --data-binary @Deploy.json
     *   --header "Content-Type: application/json"
     *   http://host:port/management/weblogic/version/deployments/application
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
    public Response deployApplication(@QueryParam("__detached") @DefaultValue("false") boolean detached, Application model)
    throws Exception {
        // JSON deploy takes paths already on the server; nothing is uploaded.
        return deployApplication(model, model.getDeploymentPath(), model.getPlanPath(), detached);
    }

    /**
     * Uploads and deploys an application to target servers or clusters.
     * <pre>
     *  curl -u username:password -X POST
     *   -F "model={name:'appName',targets:['server-1']}"
     *   -F "deployment=@SmallApp.war"
     *   http://host:port/management/weblogic/version/deployments/application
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
    public Response uploadAndDeployApplication(@QueryParam("__detached") @DefaultValue("false") boolean detached)
    throws Exception {
        MultipartRequestMap map = new MultipartRequestMap(getRequest());
        // The "model" part must be present and hold valid JSON, otherwise JSONObject construction
        // throws before any upload.
        Application model = getTypedModel(Application.class, new JSONObject(map.getStringParameter("model")));

        // Upload the application and plan
        String appUploadDir = DeploymentUploadUtils.getAppUploadDir(
            MBeanUtils.getAdminServerUploadDirectory(getRequest()),
            model.getName(), model.getArchiveVersion(), model.getPlanVersion());

        String appPath = DeploymentUploadUtils.uploadApplication(getRequest(), appUploadDir, map.getFileName("deployment"), map.getInputStream("deployment"));
        // The plan part is optional from this method's view; whatever uploadPlan returns for a
        // missing part is passed on as the plan path.
        String planPath = DeploymentUploadUtils.uploadPlan(getRequest(), appUploadDir, map.getFileName("plan"), map.getInputStream("plan"));

        return deployApplication(model, appPath, planPath, detached);
    }

    /**
     * Returns Response with deploy job.
     */
    private Response deployApplication(Application model,
                                       String deploymentPath,
                                       String planPath,
                                       boolean detached)
    throws Exception {
        String name = model.getName();
        String planVersion = model.getPlanVersion();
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
                              ApplicationOperationUtils.deployApplication(getRequest(), name, deploymentPath, planPath, planVersion, detached, targets),
                              new DeployApplicationJobMessages(),
                              getChildItemUri(name));
    }

    /**
     * Return a resource for the name. Resource refers to an existing application.
     * @return Resource for the named application.
     */
    @Path("id/{application}")
    public ApplicationResource getApplicationResource() throws Exception {
        return getSubResource(ApplicationResource.class);
    }

    /**
     * Deploy has no incompatible-state message; a null here gives the failure no text.
     */
    private class DeployApplicationJobMessages implements JobMessages {
        @Override
        public String getSuccessMessage(String name) {
            return wlsFormatter().msgDeployedApplication(name);
        }
        @Override
        public String getFailureMessage(String name) {
            return wlsFormatter().msgDeployApplicationFailed(name);
        }
        @Override
        public String getRunningMessage(String name) {
            return wlsFormatter().msgDeployingApplication(name);
        }
        @Override
        public String getIncompatibleStateMessage(String name, String state) {
            return null;
        }
    }
}
