/*
 * Serves a JSON collection of targets. Each JSON object that TargetUtils returns for the request
 * is converted into a typed Target model and added to the body. No key property is passed, items
 * are added with a null name, and no failures are recorded.
 */
package weblogic.management.rest.wls.resources.target;

import javax.ws.rs.GET;
import javax.ws.rs.Produces;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;

import weblogic.management.rest.wls.model.Target;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.TargetUtils;

public class TargetsResource extends BaseResource {
    
    @GET
    @Produces("application/json")
    public RestCollectionResponseBody<Target> getTargets() throws Exception {
        RestCollectionResponseBody<Target> rb = restCollectionResponseBody(Target.class, null, getParentUri());

        for (JSONObject item : TargetUtils.getTargets(getRequest())) {
            Target model = getTypedModel(Target.class, item);
            rb.addItem(model, null);
        }
        return rb;
    }
}
