/*
 * Base for deployment resources that turns the results of application and library operations into
 * HTTP responses. The two operation-result overloads of getJobResponse first turn a not-found
 * result into an exception and an incompatible state into a bad request. They then pass the job
 * JSON to the shared overload, which links the job and picks an accepted, created, acted or
 * bad-request reply from the job's state. Subclasses supply the reply texts through JobMessages.
 * localizeDeploymentState maps raw state strings to localized labels.
 */
package weblogic.management.rest.wls.resources.deployment;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.DeploymentJob;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.ApplicationOperationUtils;
import weblogic.management.rest.wls.utils.DeploymentJobUtils;
import weblogic.management.rest.wls.utils.LibraryOperationUtils;

public abstract class DeploymentOperationResource extends BaseResource {

    /**
     * Only the seven exact lower-case state strings are recognized; any other value, including
     * null or "Active", throws IllegalArgumentException.
     */
    protected String localizeDeploymentState(String state) {
        if ("new".equals(state)) {
            return wlsFormatter().msgDeploymentStateNew();
        }
        if ("failed".equals(state)) {
            return wlsFormatter().msgDeploymentStateFailed();
        }
        if ("prepared".equals(state)) {
            return wlsFormatter().msgDeploymentStatePrepared();
        }
        if ("retired".equals(state)) {
            return wlsFormatter().msgDeploymentStateRetired();
        }
        if ("admin".equals(state)) {
            return wlsFormatter().msgDeploymentStateAdmin();
        }
        if ("active".equals(state)) {
            return wlsFormatter().msgDeploymentStateActive();
        }
        if ("update pending".equals(state)) {
            return wlsFormatter().msgDeploymentStateUpdatePending();
        }
        throw new IllegalArgumentException("Unknown deployment state value: " + state);
    }

    /**
     * A null new-item URI means a completed job is answered with acted() instead of created().
     */
    protected Response getJobResponse(String name, ApplicationOperationUtils.OperationResult opResult, JobMessages messages) throws Exception {
        return getJobResponse(name, opResult, messages, null);
    }

    protected Response getJobResponse(String name, LibraryOperationUtils.OperationResult opResult, JobMessages messages) throws Exception {
        return getJobResponse(name, opResult, messages, null);
    }

    /**
     * Application variant: the body is built before the checks, so a failure entry can be added to
     * it for an incompatible state.
     */
    protected Response getJobResponse(String name, ApplicationOperationUtils.OperationResult opResult, JobMessages messages, URI newItemUri) throws Exception {
        RestModelResponseBody<DeploymentJob> rb = restModelResponseBody(DeploymentJob.class);
        
        if (opResult.isNotFound()) {
            throw notFound(formatter().msgNotFound(name));
        }
        if (opResult.isIncompatibleState()) {
            rb.addFailure(messages.getIncompatibleStateMessage(name, opResult.getIncompatibleState()));
            return badRequest(rb);
        }

        return getJobResponse(rb, name, opResult.getJob(), messages, newItemUri);
    }

    /**
     * Library variant with the same outcomes; here the not-found check runs before the body is
     * created.
     */
    protected Response getJobResponse(String name, LibraryOperationUtils.OperationResult opResult, JobMessages messages,
                                      URI newItemUri)
    throws Exception {
        if (opResult.isNotFound()) {
            throw notFound(formatter().msgNotFound(name));
        }

        RestModelResponseBody<DeploymentJob> rb = restModelResponseBody(DeploymentJob.class);
        
        if (opResult.isIncompatibleState()) {
            rb.addFailure(messages.getIncompatibleStateMessage(name, opResult.getIncompatibleState()));
            return badRequest(rb);
        }

        return getJobResponse(rb, name, opResult.getJob(), messages, newItemUri);    }

    protected Response getJobResponse(RestModelResponseBody<DeploymentJob> rb,
                                      String name,
                                      JSONObject job,
                                      JobMessages messages,
                                      URI newItemUri)
    throws Exception {
        // The operation result must carry a job once it is neither not-found nor in an
        // incompatible state; a null job ends the request with a generic exception.
        if (job == null) {
            throw new Exception("Null job");
        }

        // The job link is added before any state test, so every reply, including an immediate
        // detached one, points at the job resource.
        rb.addResourceLink("job", getJobUri(job));

        // A detached job returns at once without the job model attached; the running message and
        // new-item URI go with the accepted reply.
        if (DeploymentJobUtils.isDetached(job)) {
            return accepted(rb, messages.getRunningMessage(name), newItemUri);
        }

        // Only synchronous replies carry the job model as the entity.
        DeploymentJob model = getTypedModel(DeploymentJob.class, job);
        rb.setEntity(model);

        // When a deploy of "app1" completes and passes its child item URI, the reply is created()
        // with a success entry; without a URI it is acted().
        if (DeploymentJobUtils.isCompleted(job)) {
            if (newItemUri != null) {
                rb.addSuccess(messages.getSuccessMessage(name));
                return created(rb, newItemUri);
            }
            return acted(rb, messages.getSuccessMessage(name));
        }
        else {
            // A job that is neither completed nor running is reported as failed with a bad
            // request.
            if (DeploymentJobUtils.isRunning(job)) {
                return accepted(rb, messages.getRunningMessage(name), newItemUri);
            }
            rb.addFailure(messages.getFailureMessage(name));
            return badRequest(rb);
        }
    }

    /**
     * A prefix match lets headers such as "multipart/form-data; boundary=x" count as multipart; a
     * missing content type gives false.
     */
    protected boolean isMultipartRequest(HttpServletRequest request) {
        String contentType = request.getContentType();
        return contentType != null ? contentType.startsWith("multipart/form-data") : false;
    }

    private URI getJobUri(JSONObject job) throws Exception {
        // Jettison's getString throws when the job has no "id" field; the id becomes the last
        // segment of jobs/deployment/id/{id}.
        return getVersionRelativeUri("jobs", "deployment", "id", job.getString("id"));
    }

    /**
     * Localized messages reported for the outcome of a deployment job.
     */
    protected interface JobMessages {
        String getSuccessMessage(String name);
        String getRunningMessage(String name);
        String getFailureMessage(String name);
        /**
         * The state argument is the incompatible state value reported by the operation result.
         */
        String getIncompatibleStateMessage(String name, String state);
    }
}
