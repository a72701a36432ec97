/*
 * Serves the elasticity-monitoring configuration over GET and POST, converting between seconds in
 * the JSON body and the millisecond values held by ElasticityUtils. GET reads the current
 * configuration and writes samplingRate, maxTimeWindow and the exclude list under an
 * elasticityConfiguration object. POST parses that same shape, validates and normalizes it, then
 * passes it to ElasticityUtils.setConfiguration. Both methods first log the shared deprecation
 * notice.
 */
package weblogic.management.rest.elasticity;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.codehaus.jettison.json.JSONTokener;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.utils.ExceptionUtil;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.rest.utils.ElasticityUtils;

/**
 * Implement the elasticity module configuration REST APIs
 */
@Path("/elasticity-monitoring/configuration")
public class ConfigurationResource extends BaseResource {

    private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ConfigurationResource.class);

    /**
     * Handles GET operation.
     *
     * @return JSON representation of the elasticity configuration,
     *         with samplingRate and maxTimeWindow in seconds
     */
    @GET @Produces(MediaType.APPLICATION_JSON)
    public String getConfiguration() {
        logDeprecationWarning();

        if (DEBUG.isDebugEnabled()) DEBUG.debug("GET /elasticity-monitoring/configuration is called.");

        ElasticityUtils.Configuration config = ElasticityUtils.instance().getConfiguration();

        JSONObject root = new JSONObject();
        JSONObject elasticityConfiguration = new JSONObject();
        JsonUtil.put(root, "elasticityConfiguration", elasticityConfiguration);

        // Stored values are milliseconds, and integer division truncates, so 15500 ms is reported
        // as 15 seconds.
        JsonUtil.put(elasticityConfiguration, "samplingRate", Integer.valueOf(config.getSamplingRate()/1000));
        JsonUtil.put(elasticityConfiguration, "maxTimeWindow", Integer.valueOf(config.getMaxTimeWindow()/1000));
        JSONArray excludeArr =new JSONArray();
        for(String excludedType : config.getExclude()){
            excludeArr.put(excludedType);
        }
        JsonUtil.put(elasticityConfiguration, "exclude", excludeArr);

        return root.toString();
    }

    @POST @Consumes(MediaType.APPLICATION_JSON)
    public Response updateConfiguration(@Context HttpServletRequest request,
                                        @Context ServletContext context,
                                        String body) {
        logDeprecationWarning();

        if (DEBUG.isDebugEnabled()) DEBUG.debug("POST /elasticity-monitoring/configuration is called with body:\n"+body);
        int samplingRate;
        int maxTimeWindow;
        Set<String> exclude = new HashSet<String>();
        try {
            // A parse error, a missing elasticityConfiguration object or a missing or non-integer
            // samplingRate throws JSONException, which becomes a 400 response carrying the
            // parser's message.
            JSONObject root = new JSONObject(new JSONTokener(body));
            JSONObject elasticityConfiguration = root.getJSONObject("elasticityConfiguration");
            int samplingRateInSecs = elasticityConfiguration.getInt("samplingRate");
            if(samplingRateInSecs < 0) {
                return getErrorResponse(Response.Status.BAD_REQUEST, "samplingRate, " + samplingRateInSecs + ", is negative.");
            }else if(samplingRateInSecs < 10 && samplingRateInSecs != 0){
                if (DEBUG.isDebugEnabled()) DEBUG.debug("sampingRate, "+samplingRateInSecs+", is below 10 seconds threshold. Use 10 seconds instead.");
                samplingRateInSecs = 10;
            }

            samplingRate = samplingRateInSecs * 1000;

            // maxTimeWindow is optional and defaults to 600 seconds, giving 600000 ms; unlike
            // samplingRate it is not range-checked.
            maxTimeWindow = elasticityConfiguration.optInt("maxTimeWindow", 600) * 1000;
            JSONArray excludeArr = elasticityConfiguration.optJSONArray("exclude");
            // A missing exclude array leaves the set empty, and duplicate type names collapse into
            // one entry.
            if(excludeArr != null){
                for(int i=0; i<excludeArr.length(); i++){
                    String excludedType = excludeArr.getString(i);
                    exclude.add(excludedType);
                }
            }
        } catch (JSONException je) {
            return getErrorResponse(Response.Status.BAD_REQUEST, je.getMessage());
        }

        // Failures while applying the configuration are logged against the request and returned as
        // a 500 response with the exception message.
        try{
            ElasticityUtils.instance().setConfiguration(samplingRate, maxTimeWindow, exclude, context, request);
        }catch(Exception e){
            ExceptionUtil.log(request, e);
            return getErrorResponse(Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
        }

        // An empty 200 response signals that the configuration was applied.
        return Response.ok().build();
    }
}
