/*
 * Runs a local invocation either directly on the calling thread or, when the resiliency config has
 * a read timeout, on a work manager thread limited by that timeout. invoke picks the path. On the
 * timed path, ResiliencyUtils.doResilientWork drives a LocalResilientWorker. That worker submits
 * one WorkManagerWorker through WorkManagerUtils.doWork and keeps its result for invoke to return.
 */
package weblogic.management.rest.bean.utils.custom;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.debug.DebugLogger;

import weblogic.management.rest.lib.bean.utils.ResiliencyUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.utils.Worker;

public class LocalResilientInvoker
{
  private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(LocalResilientInvoker.class);
  
  /**
   * Supplies the request used for work manager scheduling, a description for debug logs, and the
   * work itself.
   */
  public static interface LocalInvoker<Result>
  {
    HttpServletRequest getRequest();
    String getDescription();
    Result invoke() throws Exception;
  }
  
  public static <Result> Result invoke(LocalInvoker<Result> invoker, ResiliencyUtils.ResiliencyConfig rc) throws Exception
  {
    long startTime = System.currentTimeMillis();
    // A read timeout of zero skips the work manager, so the work runs inline and any exception it
    // throws propagates directly.
    if (rc.readTimeout() == 0)
    {
      if (DEBUG.isDebugEnabled())
        DEBUG.debug("direct local invoke started=" + DebugLogger.formatDate(startTime) + " " + invoker.getDescription());
      Result result = invoker.invoke();
      if (DEBUG.isDebugEnabled())
        DEBUG.debug("direct local invoke completed started=" + DebugLogger.formatDate(startTime) + " " + invoker.getDescription());
      return result;
    }
    else
    {
      if (DEBUG.isDebugEnabled())
        DEBUG.debug("resilient local invoke via work manager started=" + DebugLogger.formatDate(startTime) + " " + invoker.getDescription());
      LocalResilientWorker<Result> resilientWorker = new LocalResilientWorker<Result>(invoker); 
      // A false return is reported to the client as 504 Gateway Timeout, and no result is
      // returned.
      if (!ResiliencyUtils.doResilientWork(rc, resilientWorker))
        throw new WebApplicationException(Response.status(Response.Status.GATEWAY_TIMEOUT).build());
      return resilientWorker.getResult();
    }
  }
  
  /**
   * Adapts the invoker to the Worker API. The String argument passed to doWork is ignored.
   */
  private static class WorkManagerWorker<Result> extends Worker<String,Result>
  {
    private LocalInvoker<Result> invoker;
    
    private WorkManagerWorker(final LocalInvoker<Result> invoker) 
    {
      super(invoker.getRequest(), null);
      this.invoker = invoker;
    }
    
    @Override
    public Result doWork(String localServerName) throws Exception
    {
      return invoker.invoke();
    }
  }
  /**
   * Keeps the result between doWork and getResult, so each instance serves one call to invoke.
   */
  private static class LocalResilientWorker<Result> implements ResiliencyUtils.ResilientWorker
  {
    LocalInvoker<Result> invoker;
    Result result;
    
    private LocalResilientWorker(final LocalInvoker<Result> invoker)
    {
      this.invoker = invoker;
    }
    
    /**
     * Returns true, with the result stored, when the work finished successfully. Rethrows the
     * failure when it finished with one, wrapping a non-Exception throwable in RuntimeException.
     * Returns false when the work had not finished within the read timeout, whether or not it had
     * started.
     */
    public boolean doWork(final ResiliencyUtils.ResiliencyConfig rc, long startTime) throws Exception
    {
      if (DEBUG.isDebugEnabled())
        DEBUG.debug("local invoke via work manager started=" + DebugLogger.formatDate(startTime) + " " + invoker.getDescription());
      WorkManagerWorker<Result> wmWorker = new WorkManagerWorker<Result>(invoker); 
      Collection<Worker> workers = new ArrayList<Worker>(); 
      workers.add(wmWorker);
      WorkManagerUtils.doWork(workers, invoker.getRequest(), rc.readTimeout());
      WorkResult<String,Result> result = wmWorker.getResult();
      if (result.done())
      {
        if (result.succeeded())
        {
          this.result = wmWorker.getResult().getResult();
          if (DEBUG.isDebugEnabled())
            DEBUG.debug("local invoke via work manager succeeded started=" + DebugLogger.formatDate(startTime) + " " + invoker.getDescription());
          return true;
        }
        else 
        {
          Throwable t = result.getFailure();
          if (DEBUG.isDebugEnabled())
            DEBUG.debug("local invoke via work manager failed started=" + DebugLogger.formatDate(startTime) + " " + invoker.getDescription(), t);
          throw t instanceof Exception ? (Exception)t : new RuntimeException(t);
        }
      }
      else 
      {
        if (result.started())
        {
          if (DEBUG.isDebugEnabled())
            DEBUG.debug("work manager started the local invoke then timed out before the local invoke completed started=" + DebugLogger.formatDate(startTime) + " " + invoker.getDescription());
        }
        else
        {
          if (DEBUG.isDebugEnabled())
            DEBUG.debug("work manager timed out before it started the local invoke started=" + DebugLogger.formatDate(startTime) + " " + invoker.getDescription());
        }
        return false;
      }
    }
    
    public String getDescription() { return invoker.getDescription(); }
    
    private Result getResult() { return result; }
  }
}
