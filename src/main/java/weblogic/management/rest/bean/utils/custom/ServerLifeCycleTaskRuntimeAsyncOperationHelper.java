/*
 * Decides when a server lifecycle task's entity can be reported as ready. It combines the server
 * state read from the operation's bean with a probe of that server's serverRuntimes resource.
 * entityReady waits while the state is missing or transitional, and for RUNNING or SHUTDOWN it
 * waits until the runtime resource agrees. Any other state counts as ready at once.
 */
package weblogic.management.rest.bean.utils.custom;

import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.debug.DebugLogger;

import weblogic.management.rest.lib.bean.utils.BeanUtils;
import weblogic.management.rest.lib.bean.utils.InvocationContext;
import weblogic.management.rest.lib.bean.utils.PathUtils;
import weblogic.management.rest.lib.bean.utils.RestInvoker;
import weblogic.management.rest.lib.bean.utils.TaskRuntimeAsyncOperationHelper;

public class ServerLifeCycleTaskRuntimeAsyncOperationHelper extends TaskRuntimeAsyncOperationHelper 
{
  private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ServerLifeCycleTaskRuntimeAsyncOperationHelper.class);
  
  @Override
  public boolean entityReady(final InvocationContext opIc, final InvocationContext jobIc, final JSONObject jobEntity) throws Exception
  {
    String state = (String)BeanUtils.getBeanProperty(opIc, "state");
    if ( (state == null) || "STARTING".equals(state) || "SUSPENDING".equals(state) || "FORCE_SUSPENDING".equals(state) || "RESUMING".equals(state) || "SHUTTING_DOWN".equals(state) || "FORCE_SHUTTING_DOWN".equals(state))
    {
      if (DEBUG.isDebugEnabled())
      {
        // Debug only: query the server runtime while the server is in a transient state
        getServerRuntime(opIc, getServerRuntimeUri(opIc));
        debug("entityReader server in transient state", opIc, state, jobEntity);
      }
      return false;
    }
    // RUNNING is ready only once the server runtime GET returns 200, and SHUTDOWN only once it
    // returns 404, so the reported state matches the runtime tree.
    if ("RUNNING".equalsIgnoreCase(state) || "SHUTDOWN".equalsIgnoreCase(state))
    {
      int sc = getServerRuntime(opIc, getServerRuntimeUri(opIc)).getStatus();
      if ("RUNNING".equalsIgnoreCase(state))
      {
        if (sc != Response.Status.OK.getStatusCode())
        {
          if (DEBUG.isDebugEnabled())
            debug("entityReader server RUNNING but can't get its server runtime mbean", opIc, state, jobEntity);
          return false;
        }
      }
      else // SHUTDOWN
      {
        if (sc != Response.Status.NOT_FOUND.getStatusCode())
        {
          if (DEBUG.isDebugEnabled())
            debug("entityReader server SHUTDOWN but getting its server runtime mbean didn't return not found", opIc, state, jobEntity);
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Asks for a minimal response: no links, only the name field, and requestMaxWaitMillis 0.
   * Callers use only the status code.
   */
  private RestInvoker.ResponseWrapper getServerRuntime(InvocationContext opIc, String serverRuntimeUri) throws Exception
  {
        return RestInvoker.get(opIc, serverRuntimeUri, 
                RestInvoker.queryParams()
                   .put("links", "none")
                   .put("fields", "name")
                   .put("requestMaxWaitMillis","0")
                );
  }
  
  private String getServerRuntimeUri(InvocationContext opIc) throws Exception
  {
    // The bean's name property selects the entry under serverRuntimes, relative to the tree of the
    // operation's invocation context.
    return PathUtils.getTreeRelativeUri(opIc, null, new String[] { "serverRuntimes", (String)BeanUtils.getBeanProperty(opIc, "name") }).toString();
  }
  
  /**
   * The bean and the job entity are logged only when the bean is present.
   */
  private void debug(final String reason, final InvocationContext opIc, final String state, final JSONObject jobEntity) throws Exception
  {
    if (DEBUG.isDebugEnabled())
    {
      DEBUG.debug(reason);
      DEBUG.debug("state: " + state);
      if (opIc.bean() != null)
      {
        DEBUG.debug("bean: " + opIc.bean()); 
        DEBUG.debug("job: " + jobEntity.toString());
      }
    }
  }
}
