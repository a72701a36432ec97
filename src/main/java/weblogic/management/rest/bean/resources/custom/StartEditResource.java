/*
 * Starts an edit session through BeanChangeManagerHelper. Any exception from startEdit becomes a
 * bad request whose body records the failure and a start-edit-failed message; otherwise an acted
 * response is returned.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.ResponseBody;

import weblogic.management.rest.bean.utils.custom.BeanChangeManagerHelper;
import weblogic.management.rest.lib.bean.resources.CustomNoArgActionResource;

public class StartEditResource extends CustomNoArgActionResource {

  @Override
  protected Response act() throws Exception {
    try {
      new BeanChangeManagerHelper(invocationContext()).startEdit();
    }
    catch(Exception e) {
      ResponseBody rb = responseBody();
      rb.addFailure(e);
      return badRequest(rb, beanFormatter().msgStartEditFailed());
    }
    return acted(responseBody());
  }
}
