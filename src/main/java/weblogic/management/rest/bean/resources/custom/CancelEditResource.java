/*
 * Cancels the current configuration edit session; an exception becomes a 400 response with the
 * failure and a cancel-edit-failed message.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.ResponseBody;

import weblogic.management.rest.bean.utils.custom.BeanChangeManagerHelper;
import weblogic.management.rest.lib.bean.resources.CustomNoArgActionResource;

public class CancelEditResource extends CustomNoArgActionResource {

  @Override
  protected Response act() throws Exception {

    try {
      new BeanChangeManagerHelper(invocationContext()).cancelEdit();
    } catch (Exception e) {
      ResponseBody rb = responseBody();
      rb.addFailure(e);
      return badRequest(rb, beanFormatter().msgCancelEditFailed());
    }

    // Reached only when cancelEdit completes without an exception.
    return acted(responseBody());
  }
}
