/*
 * Handles a POST by calling startEdit on an MBeanChangeManagerHelper built from the request. Any
 * exception is added as a failure to a fresh response body and returned as a bad request with the
 * start-edit-failed message.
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
 * The resource at /wls/{version}/changeManager/startEdit
 */
public class StartEditResource extends BaseResource {

    public StartEditResource() {
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    public Response startEdit() throws Exception {
        try {
            new MBeanChangeManagerHelper(getRequest()).startEdit();
        }
        catch (Exception e) {
            ResponseBody rb  = responseBody();
            rb.addFailure(e);
            return badRequest(rb, wlsFormatter().msgStartEditFailed());
        }
        // This is reached only after startEdit returned normally, because the success response
        // sits outside the try block.
        return acted(wlsFormatter().msgStartEditSuccess());

    }

}
