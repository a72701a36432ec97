/*
 * Handles a POST by calling safeResolve on an MBeanChangeManagerHelper built from the request. Any
 * exception is recorded in a fresh response body and returned as a bad request with the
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
 * The resource at /wls/{version}/changeManager/safeResolve
 */
public class SafeResolveResource extends BaseResource {

    public SafeResolveResource() {
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public Response safeResolve() throws Exception {
        try {
            new MBeanChangeManagerHelper(getRequest()).safeResolve();
            // The success response is built inside the try block, so an exception raised while
            // building it also ends up in the failure response.
            return acted(wlsFormatter().msgResolveSuccess());
        }
        catch (Exception e) {
            ResponseBody rb  = responseBody();
            rb.addFailure(e);
            return badRequest(rb, wlsFormatter().msgResolveFailed());
        }

    }

}
