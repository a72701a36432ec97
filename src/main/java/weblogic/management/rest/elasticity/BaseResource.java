/*
 * Supplies shared helpers for the elasticity REST resources: an error response whose JSON entity
 * carries the numeric HTTP status code and a message, debug output gated on the logger's enabled
 * check, and a one-time deprecation notice.
 */
package weblogic.management.rest.elasticity;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.rest.WlsLogger;

public class BaseResource  {
    protected static final JSONArray messages = new JSONArray();

    /**
     * Static, so it is shared by every subclass instance; once set, later calls to
     * logDeprecationWarning skip the log entirely.
     */
    private static boolean loggedDeprecationWarning = false;

    protected String wldfModuleTemplate = null;

    protected static Response getErrorResponse(Response.Status status, String msg) {
        JSONObject err = new JSONObject();
        JsonUtil.put(err, "errorCode", status.getStatusCode());
        JsonUtil.put(err, "errorMessage", msg);
        return Response.status(status).entity(err).build();
    }

    protected static void debug(DebugLogger debugLogger, String msg){
        if(debugLogger.isDebugEnabled()){
            debugLogger.debug(msg);
        }
    }

    protected void logDeprecationWarning(){
        if(!loggedDeprecationWarning){
            loggedDeprecationWarning = true;
            WlsLogger.logElasticityMonitoringRESTApiDeprecated();
        }
    }
}
