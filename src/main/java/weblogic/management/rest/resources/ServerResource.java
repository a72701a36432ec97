/*
 * Serves the server endpoints of the tenant monitoring REST API: a list of every server configured
 * in the domain, and one server by name. Both go through populateServer, which writes a server's
 * name, lifecycle state and health into a JSON object. In full format it also adds cluster,
 * machine, version, socket and JVM figures. The list endpoint fills its items through
 * ServerPopulator workers run by the work manager, while the single-server endpoint calls
 * populateServer directly in full format.
 */
package weblogic.management.rest.resources;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.InternalServerErrorException;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.health.HealthState;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.rest.common.CollectionResponse;
import weblogic.management.rest.common.ItemResponse;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.TenantMonitoringUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.runtime.JRockitRuntimeMBean;
import weblogic.management.runtime.JVMRuntimeMBean;
import weblogic.management.runtime.ServerLifeCycleRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

@Path("/tenant-monitoring/servers/")
public class ServerResource extends BaseResource{

  private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ServerResource.class);

  /**
   * Returns list of servers in the given domain. 
   * 
   * @param request HttpServletRequest injected by WebLogic
   * @param format  response format, compact or full. Default is compact. 
   * @return list of servers in the current domain
   * @throws WebApplicationException 
   */
  @GET
  @Produces({"text/html", "application/json", "application/xml"})
  public CollectionResponse getServers(@Context HttpServletRequest request, 
                                       @DefaultValue("compact") @QueryParam("format") String format) 
                                       throws WebApplicationException {
    TenantMonitoringUtils.logDeprecationWarning();
    
    if(DEBUG.isDebugEnabled()){
      DEBUG.debug("getServers() called with format " + format);
    }
    
    CollectionResponse response = new CollectionResponse();
    Collection<ServerPopulator> workers = new ArrayList<ServerPopulator>();
    try{
      DomainMBean domain = MBeanUtils.getDomain(request);
      ServerMBean[] servers = domain.getServers();
      for(ServerMBean server : servers){
        JSONObject item = new JSONObject();
        // Each item is added to the response while still empty, before any worker runs, so the
        // response order matches domain.getServers() whatever order the workers finish in.
        response.addItem(item);
        // items are filled in by the work manager
        workers.add(new ServerPopulator(item, request, server, isFullFormat(format)));
      }
      // All workers are handed over at once. An exception here goes to internalServerError, and
      // the response is returned below with whatever items it holds, if that call does not throw.
      WorkManagerUtils.doWork(workers, null);
    }catch(Exception e){
      internalServerError(request, e);
    }
    
    return response;
  }
  
  /**
   * Returns server corresponding to the given server name. 
   * @param request    HttpServletRequest injected by WebLogic
   * @param serverName the name of server. 
   * @return the server with the given name
   * @throws WebApplicationException thrown if the given server is not found 
   */
  @GET
  @Path("{server}/")
  @Produces({"text/html", "application/json", "application/xml"})      
  public ItemResponse getServer(@Context HttpServletRequest request, 
                                @PathParam("server") String serverName) 
                                throws WebApplicationException {
    TenantMonitoringUtils.logDeprecationWarning();
    
    if(DEBUG.isDebugEnabled()){
      DEBUG.debug("getServer() called for server " + serverName);
    }
    
    ServerMBean server = null;
    try{
      // lookupServer returns null for an unknown name. That case is turned into a 404 below, while
      // any exception is logged and answered as a server error.
      server = MBeanUtils.getDomain(request).lookupServer(serverName);
    }catch(Exception e){
      internalServerError(request, e);
      // The explicit throw keeps the method from reaching the null check if internalServerError
      // returns normally.
      throw new InternalServerErrorException(e.getMessage(), e);
    }
    
    if(server == null){
      String msg = "Server, " + serverName + ", is not found";
      if(DEBUG.isDebugEnabled()){
        DEBUG.debug(msg);
      }
      throw new NotFoundException(msg);
    }
    
    ItemResponse response = new ItemResponse();
    JSONObject item = response.getItem();
    // The single lookup always uses full format. populateServer catches its own exceptions, so a
    // failure while reading runtime data still returns the item with the fields set before it,
    // unless internalServerError throws.
    populateServer(item, request, server, true);
    
    return response;
  }
  
  /**
   * Fills the given item step by step, and each early return leaves a usable partial object.
   * Example: a configured server with no server runtime gets its name, and its state if a
   * lifecycle runtime exists, but no health.
   */
  private void populateServer(JSONObject item, 
                              HttpServletRequest request, 
                              ServerMBean server, 
                              boolean fullFormat) throws WebApplicationException {
    try{
      String serverName = server.getName();
      JsonUtil.put(item, "name", serverName);
      
      ServerLifeCycleRuntimeMBean serverLifeCycle = 
          MBeanUtils.getServerLifeCycleRuntime(request, serverName);
      // The lifecycle state is read only when a lifecycle runtime is found, and does not depend on
      // the server runtime being present.
      if(serverLifeCycle != null){
        MBeanUtils.fetchProperty(request, item, serverLifeCycle, "state");
      }
      
      ServerRuntimeMBean serverRuntime = MBeanUtils.getServerRuntime(request, serverName);
      // No runtime available for this server
      if(serverRuntime == null){
        return;
      }
      
      HealthState healthState = MBeanUtils.getIntegratedHealthState(request, serverRuntime);
      // Health is stored as the string from HealthState.mapToString in both formats.
      JsonUtil.put(item, "health", HealthState.mapToString(healthState.getState()));
      
      // Compact output ends here, with name, state and health.
      if(!fullFormat){
        return;
      }
      
      // The cluster is read from the configuration bean, not from the server runtime.
      MBeanUtils.fetchProperty(request, item, server, "clusterName", "Cluster");
      
      MBeanUtils.fetchProperties(request, 
                                 item, 
                                 serverRuntime, 
                                 new String[]{ "currentMachine", 
                                               "weblogicVersion", 
                                               "openSocketsCurrentCount"});
      JVMRuntimeMBean jvmRuntime = serverRuntime.getJVMRuntime();
      // JVM figures are added only when the server runtime has a JVM runtime; jvmProcessorLoad is
      // added only when that runtime is a JRockitRuntimeMBean.
      if(jvmRuntime != null){
        MBeanUtils.fetchProperties(request, 
                                   item, 
                                   jvmRuntime, 
                                   new String[]{ "heapSizeCurrent", 
                                                 "heapFreeCurrent", 
                                                 "heapSizeMax", 
                                                 "javaVersion", 
                                                 "oSName", 
                                                 "oSVersion"});
        if(jvmRuntime instanceof JRockitRuntimeMBean){
          JRockitRuntimeMBean jrockitRuntime = (JRockitRuntimeMBean)jvmRuntime;
          MBeanUtils.fetchProperty(request, 
                                   item, 
                                   jrockitRuntime, 
                                   "jvmProcessorLoad");
        }
      }
    }catch(Exception e){
      // The exception is handed to internalServerError rather than rethrown here. In the list
      // endpoint this keeps a failing server inside its own worker.
      internalServerError(request, e);
    }
  }
  
  /**
   * Work-manager task that binds one server to its pre-placed item; item, request and fullFormat
   * are fields of BasePopulator.
   */
  private class ServerPopulator extends BasePopulator {
    private ServerMBean server;
    
    private ServerPopulator(JSONObject item, 
                            HttpServletRequest request, 
                            ServerMBean server,
                            boolean fullFormat) {
      super(item, request, fullFormat);
      
      this.server = server;
    }
    
    @Override
    public void run(){
      populateServer(item, request, server, fullFormat);
    }
  }
}
