/*
 * Runs a no-argument action that calls BeanChangeManagerHelper.forceResolve for the caller's
 * invocation context; any exception becomes a bad request that carries the failure and a
 * resolve-failed message, and otherwise an acted response is returned.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.ResponseBody;

import weblogic.management.rest.bean.utils.custom.BeanChangeManagerHelper;
import weblogic.management.rest.lib.bean.resources.CustomNoArgActionResource;

public class ForceResolveResource extends CustomNoArgActionResource
{
   protected Response act() throws Exception
   {
      try
      {
         new BeanChangeManagerHelper(invocationContext()).forceResolve();
      }
      catch(Exception e)
      {
         ResponseBody rb = responseBody();
         rb.addFailure(e);
         return badRequest(rb, beanFormatter().msgResolveFailed());
      }
      return acted(responseBody());
   }
}
