package weblogic.management.rest.wls.resources;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.rest.WlsLogger;
import weblogic.management.rest.wls.model.Version;

/**
 * The root resource listing the versions of the /wls REST API.
 */
@Path("/wls")
public class VersionsResource extends BaseResource {

    private final static String V1 = "12.1.3.0";
    private final static String LATEST = "latest";

    /**
     * This flag is static, so it is shared across all instances and requests. It is set before
     * logging, so any call after the first one skips the log.
     */
    private static boolean loggedDeprecationWarning = false;

    public VersionsResource() {
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    public RestCollectionResponseBody<Version> getVersions(
        @QueryParam(INCLUDE) String include,
        @QueryParam(EXCLUDE) String exclude) throws Exception {
        logDeprecationWarning();
        // Collection items use the relationship name "items.version". The third argument is null.
        RestCollectionResponseBody<Version> rb = restCollectionResponseBody(Version.class, "items.version", null);
        // "version" is passed as the identity attribute, which is the same key that addVersion
        // writes into each item.
        JsonFilter filter = getFilter(include, exclude, "version");
        // Both V1 and LATEST are marked "deprecated".
        addVersion(rb, V1, true, "deprecated", filter);
        // Both entries pass true for isLatest.
        addVersion(rb, LATEST, true, "deprecated", filter);

        rb.addResourceLink("current", getSubUri("12.1.3.0"));

        return rb;
    }

    @Path("12.1.3.0")
    public WlsResource getV1Resource() throws Exception {
        logDeprecationWarning();
        return getSubResource(WlsResource.class);
    }

    @Path("latest")
    public WlsResource getLatestResource() throws Exception {
        // This delegates to getV1Resource, which calls logDeprecationWarning again. By then the
        // flag is already set, so the second call does nothing.
        logDeprecationWarning();
        // same as V12.1.3.0
        return getV1Resource();
    }

    private void addVersion(RestCollectionResponseBody<Version> rb, String version, boolean isLatest, String lifecycle, JsonFilter filter)
            throws Exception {
        JSONObject item = new JSONObject();
        item.put("version", version);
        item.put("isLatest", isLatest);
        item.put("lifecycle", lifecycle);
        // The raw JSON item is trimmed by the filter before it is converted into a typed Version
        // model.
        Version model = getTypedModel(Version.class, filter.trim(item));
        rb.addItem(model, version, getSubUri(version));
    }

    private void logDeprecationWarning() {
        if (!loggedDeprecationWarning) {
            loggedDeprecationWarning = true;
            WlsLogger.logWlsRESTApiDeprecated();
        }
    }
}
