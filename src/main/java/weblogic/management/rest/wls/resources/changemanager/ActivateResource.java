/*
 * Handles a POST by calling activate on an MBeanChangeManagerHelper built from the request. Any
 * exception is added as a failure to a fresh response body, which is returned as a bad request
 * with the activate-failed message.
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
 * The resource at /wls/{version}/changeManager/activate
 */
public class ActivateResource extends BaseResource {

    public ActivateResource() {
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public Response activate() throws Exception {
        try {
            new MBeanChangeManagerHelper(getRequest()).activate();
        }
        catch (Exception e) {
            ResponseBody rb  = responseBody();
            rb.addFailure(e);
            return badRequest(rb, wlsFormatter().msgActivateFailed());
        }
        // This is reached only when activate returned normally, and it sits outside the try block.
        return acted(wlsFormatter().msgActivateSuccess());

    }

}
