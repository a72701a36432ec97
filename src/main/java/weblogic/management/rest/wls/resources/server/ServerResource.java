/*
 * Serves one server by name and routes its sub-paths: logs to ServerLogsResource, and start,
 * restart, suspend, resume and shutdown to the operation resources. The GET converts the result
 * from ServerUtils into a Server model and fails with not found when none results. It then adds a
 * logs link and, only outside production mode, action links for the five operations.
 */
package weblogic.management.rest.wls.resources.server;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.wls.model.Server;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.ServerUtils;

/**
 * This class represents a single server.
 */
public class ServerResource extends BaseResource {

  @GET
  @Produces("application/json")
  public RestModelResponseBody<Server> getServer(
      @PathParam("server")
      String name) throws Exception {

    Server model = getTypedModel(Server.class,
        ServerUtils.getServer(getRequest(), name));

    if (model == null) {
      throw notFound(formatter().msgNotFound(name));
    }

    RestModelResponseBody<Server> rb =
        restModelResponseBody(Server.class, getCollectionChildParentUri(), model);

    addResourceLink(rb, "logs");

    // Production mode changes only which links appear in this body; the sub-resource locators
    // below do not consult it.
    if (!MBeanUtils.isProductionModeEnabled(getRequest())) {
      addActionResourceLink(rb, "start");
      addActionResourceLink(rb, "restart");
      addActionResourceLink(rb, "suspend");
      addActionResourceLink(rb, "resume");
      addActionResourceLink(rb, "shutdown");
    }

    return rb;
  }

  @Path("logs")
  public ServerLogsResource getServerLogsResource() throws Exception {
    return getSubResource(ServerLogsResource.class);
  }

  @Path("start")
  public StartServerResource getStartServerResource() throws Exception {
    return getSubResource(StartServerResource.class);
  }

  @Path("restart")
  public RestartServerResource getRestartServerResource() throws Exception {
    return getSubResource(RestartServerResource.class);
  }

  @Path("suspend")
  public SuspendServerResource getSuspendResource() throws Exception {
    return getSubResource(SuspendServerResource.class);
  }

  @Path("resume")
  public ResumeServerResource getResumeServerResource() throws Exception {
    return getSubResource(ResumeServerResource.class);
  }

  @Path("shutdown")
  public ShutdownServerResource getShutdownServerResource() throws Exception {
    return getSubResource(ShutdownServerResource.class);
  }
}
