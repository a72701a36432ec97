/*
 * Handles a POST by calling forceResolve on an MBeanChangeManagerHelper built from the request.
 * Any exception is recorded in a fresh response body and returned as a bad request with the
 * resolve-failed message.
 */
package weblogic.management.rest.wls.resources.changemanager;

import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.ResponseBody;

import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.MBeanChangeManagerHelper;

/**
 * The resource at /wls/{version}/changeManager/forceResolve
 */
public class ForceResolveResource extends BaseResource {

    public ForceResolveResource() {
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public Response forceResolve() throws Exception {
        try {
            new MBeanChangeManagerHelper(getRequest()).forceResolve();
            // The success response is built inside the try block. An exception while formatting it
            // is therefore also turned into the failure response.
            return acted(wlsFormatter().msgResolveSuccess());
        }
        catch (Exception e) {
            ResponseBody rb  = responseBody();
            rb.addFailure(e);
            return badRequest(rb, wlsFormatter().msgResolveFailed());
        }

    }

}
