/*
 * Returns the entries of one named log of a server as a collection, keying each entry by its
 * record id. The maxResults, time range and query parameters are passed straight to
 * LogAccessUtils.serverLog together with the field filter. startTime, endTime and query default to
 * empty strings when absent, and a null list from LogAccessUtils becomes a not-found error naming
 * the server.
 */
package weblogic.management.rest.wls.resources.server;

import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;

import weblogic.management.rest.wls.model.LogEntry;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.LogAccessUtils;

/**
 * This class represents a log file of a server.
 */
public class ServerLogResource extends BaseResource {

  @GET
  @Produces("application/json")
  public RestCollectionResponseBody<LogEntry> serverLog(
      @QueryParam("__includeFields")
      String include,
      @QueryParam("__excludeFields")
      String exclude,
      @QueryParam("maxResults")
      long maxResults,
      @QueryParam("startTime")
      @DefaultValue("")
      String startTime,
      @QueryParam("endTime")
      @DefaultValue("")
      String endTime,
      @QueryParam("query")
      @DefaultValue("")
      String query,
      @PathParam("server")
      String serverName,
      @PathParam("log")
      String logName) throws Exception {

    RestCollectionResponseBody<LogEntry> rb =
        restCollectionResponseBody(LogEntry.class, null,
            getCollectionChildParentUri());

    List<JSONObject> logs = LogAccessUtils.serverLog(getRequest(),
        serverName, logName, maxResults, startTime, endTime, query,
        getFilter(include, exclude, null));

    // Null signals that the lookup failed, whereas an empty list skips the loop below and returns
    // an empty collection.
    if (logs == null) {
      throw notFound(formatter().msgNotFound(serverName));
    }

    for (JSONObject log : logs) {
      LogEntry model = getTypedModel(LogEntry.class, log);
      rb.addItem(model, model.getRecordId());
    }

    return rb;
  }
}
