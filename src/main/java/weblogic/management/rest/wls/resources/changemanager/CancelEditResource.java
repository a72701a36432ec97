/*
 * Handles a POST by calling cancelEdit on an MBeanChangeManagerHelper built from the request. Any
 * exception is added as a failure to a fresh response body and returned as a bad request with the
 * cancel-edit-failed message.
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
 * The resource at /wls/{version}/changeManager/cancelEdit
 */
public class CancelEditResource extends BaseResource {

    public CancelEditResource() {
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public Response cancelEdit() throws Exception {
        try {
            new MBeanChangeManagerHelper(getRequest()).cancelEdit();
        }
        catch (Exception e) {
            ResponseBody rb  = responseBody();
            rb.addFailure(e);
            return badRequest(rb, wlsFormatter().msgCancelEditFailed());
        }
        // The success response is built outside the try block, after cancelEdit has returned
        // without throwing.
        return acted(wlsFormatter().msgCancelEditSuccess());

    }

}
