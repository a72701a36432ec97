/*
 * Activates pending configuration changes; an exception becomes a 400 response carrying the
 * failure and an activation-failed message.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.ResponseBody;

import weblogic.management.rest.bean.utils.custom.BeanChangeManagerHelper;
import weblogic.management.rest.lib.bean.resources.CustomNoArgActionResource;

public class ActivateResource extends CustomNoArgActionResource {

  @Override
  protected Response act() throws Exception {
    try {
      // Success returns an empty response body.
      new BeanChangeManagerHelper(invocationContext()).activate();
      return acted(responseBody());
    } catch (Exception e) {
      ResponseBody rb = responseBody();
      rb.addFailure(e);
      return badRequest(rb, beanFormatter().msgActivateFailed());
    }
  }
}
