/*
 * Lists the log files of the server named in the path and routes id/{log} to ServerLogResource for
 * one log's entries. The list from LogAccessUtils.serverLogs is converted to LogReference models
 * keyed by name. A null list means not found, while an empty list returns an empty collection.
 */
package weblogic.management.rest.wls.resources.server;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;

import weblogic.management.rest.wls.model.LogReference;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.LogAccessUtils;

/**
 * This class represents the collection of log files of a server.
 */
public class ServerLogsResource extends BaseResource {

  @GET
  @Produces("application/json")
  public RestCollectionResponseBody<LogReference> serverLogs(
      @QueryParam("__includeFields")
      String include,
      @QueryParam("__excludeFields")
      String exclude,
      @PathParam("server")
      String name) throws Exception {

    RestCollectionResponseBody<LogReference> rb =
        restCollectionResponseBody(LogReference.class,
            "items.name", getParentUri());

    List<JSONObject> logs = LogAccessUtils.serverLogs(getRequest(),
        name, getFilter(include, exclude));

    if (logs == null) {
      throw notFound(formatter().msgNotFound(name));
    }

    for (JSONObject log : logs) {
      LogReference model = getTypedModel(LogReference.class, log);
      // Each reference is keyed by its log name; the id/{log} locator below is the path to a
      // single log's entries.
      rb.addItem(model, model.getName());
    }

    return rb;
  }

  @Path("id/{log}")
  public ServerLogResource getServerLogResource() throws Exception {
    return getSubResource(ServerLogResource.class);
  }
}
