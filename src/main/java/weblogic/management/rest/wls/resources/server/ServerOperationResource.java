/*
 * Shared base for server operations, with message sets for start, restart, resume, suspend and
 * shutdown. Subclasses run an operation through ServerOperationUtils and pass the result plus a
 * JobMessages set to getJobResponse. That method checks the outcome in a fixed order (not found,
 * incompatible state, detached, completed, running, otherwise failed) and links the job under
 * jobs/server/id. localizeServerState turns a raw state string into localized text for the
 * incompatible-state message.
 */
package weblogic.management.rest.wls.resources.server;

import java.net.URI;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.ServerJob;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.ServerJobUtils;
import weblogic.management.rest.wls.utils.ServerOperationUtils;

/**
 * This class is a base implementation for server operations.
 */
public abstract class ServerOperationResource extends BaseResource {

  /**
   * Constructs a response from the job of each of the various server
   * operations.
   * @param name The name of the server involved in the operation
   * @param opResult The operation result, which might be 'notFound' or
   * 'incompatibleState' or contain a JSONObject representing the job.
   * @param messages The set of operation-specific messages
   */

  protected Response getJobResponse(String name, ServerOperationUtils.OperationResult opResult,
      JobMessages messages) throws Exception {

    // The body is created before any check so that the incompatible-state and failure paths can
    // attach their messages to it.
    RestModelResponseBody<ServerJob> rb = restModelResponseBody(ServerJob.class);

    // Not found is checked first and thrown, ahead of any state or job inspection.
    if (opResult.isNotFound()) {
      throw notFound(formatter().msgNotFound(name));
    }

    // For example, resuming a server whose state is "shutdown" localizes that state through
    // msgServerStateShutdown and inserts it into the not-resumable message, and the request
    // returns as a bad request with no job link.
    if (opResult.isIncompatibleState()) {
      rb.addFailure(messages.getIncompatibleStateMessage(name,
          opResult.getIncompatibleState()));
      return badRequest(rb);
    }

    JSONObject job = opResult.getJob();

    // A result that is neither not-found nor incompatible must carry a job; a null job here is
    // raised as a plain Exception rather than a client error.
    if (job == null) {
      throw new Exception("Null job");
    }

    // The link is added before the remaining branches, so detached, completed, running and failed
    // responses all point at the job; getString throws if the job JSON has no "id".
    rb.addResourceLink("job", getJobUri(job));

    // detached mode

    if (ServerJobUtils.isDetached(job)) {
      return accepted(rb, messages.getRunningMessage(name), null);
    }

    ServerJob model = getTypedModel(ServerJob.class, job);
    rb.setEntity(model);

    // Completed is tested before running; a job that is neither falls through to the failure
    // message and a bad request.
    if (ServerJobUtils.isCompleted(job)) {
      return acted(rb, messages.getSuccessMessage(name));
    }

    // still running

    if (ServerJobUtils.isRunning(job)) {
      return accepted(rb, messages.getRunningMessage(name), null);
    }

    // operation failed

    rb.addFailure(messages.getFailureMessage(name));
    return badRequest(rb);
  }

  /**
   * Builds the version-relative URI jobs/server/id/{id}, the same path that JobsResource and
   * ServerJobsResource route to ServerJobResource.
   */
  private URI getJobUri(JSONObject job) throws Exception {
    return getVersionRelativeUri("jobs", "server", "id",
        job.getString("id"));
  }

  /**
   * Each implementation supplies four texts for one operation. The running message is used both
   * for detached and still-running jobs, and the incompatible-state message receives the raw state
   * for localization.
   */
  protected interface JobMessages {
    public String getSuccessMessage(String name);
    public String getRunningMessage(String name);
    public String getFailureMessage(String name);
    public String getIncompatibleStateMessage(String name, String state);
  }

  /**
   * The message classes are inner, not static, so they can reach wlsFormatter() and
   * localizeServerState on the enclosing resource instance.
   */
  protected class StartJobMessages implements JobMessages {

    @Override
    public String getSuccessMessage(String name) {
      return wlsFormatter().msgStartedServer(name);
    }

    @Override
    public String getFailureMessage(String name) {
      return wlsFormatter().msgStartServerFailed(name);
    }

    @Override
    public String getRunningMessage(String name) {
      return wlsFormatter().msgStartingServer(name);
    }

    @Override
    public String getIncompatibleStateMessage(String name, String state) {
      return wlsFormatter().msgServerNotStartable(name, localizeServerState(state));
    }
  }

  /**
   * Restart counterpart of StartJobMessages; RestartServerResource passes an instance to
   * getJobResponse.
   */
  protected class RestartJobMessages implements JobMessages {

    @Override
    public String getSuccessMessage(String name) {
      return wlsFormatter().msgRestartedServer(name);
    }

    @Override
    public String getFailureMessage(String name) {
      return wlsFormatter().msgRestartServerFailed(name);
    }

    @Override
    public String getRunningMessage(String name) {
      return wlsFormatter().msgRestartingServer(name);
    }

    @Override
    public String getIncompatibleStateMessage(String name, String state) {
      return wlsFormatter().msgServerNotRestartable(name, localizeServerState(state));
    }
  }

  /**
   * Resume texts, used by ResumeServerResource.
   */
  protected class ResumeJobMessages implements JobMessages {

    @Override
    public String getSuccessMessage(String name) {
      return wlsFormatter().msgResumedServer(name);
    }

    @Override
    public String getFailureMessage(String name) {
      return wlsFormatter().msgResumeServerFailed(name);
    }

    @Override
    public String getRunningMessage(String name) {
      return wlsFormatter().msgResumingServer(name);
    }

    @Override
    public String getIncompatibleStateMessage(String name, String state) {
      return wlsFormatter().msgServerNotResumable(name, localizeServerState(state));
    }
  }

  /**
   * Suspend texts, built the same way from wlsFormatter.
   */
  protected class SuspendJobMessages implements JobMessages {

    @Override
    public String getSuccessMessage(String name) {
      return wlsFormatter().msgSuspendedServer(name);
    }

    @Override
    public String getFailureMessage(String name) {
      return wlsFormatter().msgSuspendServerFailed(name);
    }

    @Override
    public String getRunningMessage(String name) {
      return wlsFormatter().msgSuspendingServer(name);
    }

    @Override
    public String getIncompatibleStateMessage(String name, String state) {
      return wlsFormatter().msgServerNotSuspendable(name, localizeServerState(state));
    }
  }

  /**
   * Shutdown texts, built the same way from wlsFormatter.
   */
  protected class ShutdownJobMessages implements JobMessages {

    @Override
    public String getSuccessMessage(String name) {
      return wlsFormatter().msgShutdownServer(name);
    }

    @Override
    public String getFailureMessage(String name) {
      return wlsFormatter().msgShutdownServerFailed(name);
    }

    @Override
    public String getRunningMessage(String name) {
      return wlsFormatter().msgShuttingDownServer(name);
    }

    @Override
    public String getIncompatibleStateMessage(String name, String state) {
      return wlsFormatter().msgServerNotShutdownable(name, localizeServerState(state));
    }
  }

  /**
   * Returns the localized version of a server state string.
   * @param state The server state
   * @return The localized version of the server state
   */

  protected String localizeServerState(String state) {
    // Matching is exact and case-sensitive against lowercase values, including spaced forms such
    // as "force suspending" and "failed not restartable".
    if ("shutdown".equals(state)) {
      return wlsFormatter().msgServerStateShutdown();
    } else if ("starting".equals(state)) {
      return wlsFormatter().msgServerStateStarting();
    } else if ("running".equals(state)) {
      return wlsFormatter().msgServerStateRunning();
    } else if ("standby".equals(state)) {
      return wlsFormatter().msgServerStateStandby();
    } else if ("admin".equals(state)) {
      return wlsFormatter().msgServerStateAdmin();
    } else if ("suspending".equals(state)) {
      return wlsFormatter().msgServerStateSuspending();
    } else if ("force suspending".equals(state)) {
      return wlsFormatter().msgServerStateForceSuspending();
    } else if ("resuming".equals(state)) {
      return wlsFormatter().msgServerStateResuming();
    } else if ("shutting down".equals(state)) {
      return wlsFormatter().msgServerStateShuttingDown();
    } else if ("force shutting down".equals(state)) {
      return wlsFormatter().msgServerStateForceShuttingDown();
    } else if ("failed".equals(state)) {
      return wlsFormatter().msgServerStateFailed();
    } else if ("unknown".equals(state)) {
      return wlsFormatter().msgServerStateUnknown();
    } else if ("discovered".equals(state)) {
      return wlsFormatter().msgServerStateDiscovered();
    } else if ("failed restarting".equals(state)) {
      return wlsFormatter().msgServerStateFailedRestarting();
    } else if ("activate later".equals(state)) {
      return wlsFormatter().msgServerStateActivateLater();
    } else if ("failed not restartable".equals(state)) {
      return wlsFormatter().msgServerStateFailedNotRestartable();
    } else if ("failed migratable".equals(state)) {
      return wlsFormatter().msgServerStateFailedMigratable();
    } else {
      // Any other value, including null or "RUNNING", throws here, so an unexpected state escapes
      // getJobResponse as an exception instead of the bad-request body.
      throw new IllegalArgumentException("Unknown server state value: " + state);
    }
  }
}
