/*
 * Runs BeanChangeManagerHelper.safeResolve for the current invocation context. Any exception it
 * throws becomes a bad-request response carrying the failure and a resolve-failed message.
 * Otherwise the action returns an acted response.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.ResponseBody;

import weblogic.management.rest.bean.utils.custom.BeanChangeManagerHelper;
import weblogic.management.rest.lib.bean.resources.CustomNoArgActionResource;

public class SafeResolveResource extends CustomNoArgActionResource {

  @Override
  protected Response act() throws Exception {
     try {
      new BeanChangeManagerHelper(invocationContext()).safeResolve();
    } catch (Exception e) {
      ResponseBody rb = responseBody();
      rb.addFailure(e);
      return badRequest(rb, beanFormatter().msgResolveFailed());
    }

    return acted(responseBody());
  }

}
