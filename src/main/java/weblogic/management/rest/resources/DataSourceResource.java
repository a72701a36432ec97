/*
 * Serves the data source endpoints of the tenant monitoring REST API: a list of every JDBC system
 * resource in the domain, and a single data source by name. Both endpoints read the domain
 * configuration for the name and type, then call populateDataSourceInstances. That method gets the
 * data source's runtimes and gives each one a DataSourcePopulator worker, which writes into its
 * own JSON object already placed in the instances array. Compact format gives each instance only
 * its server and state. Full format adds pool and statement cache counters and, for Oracle data
 * source runtimes, a racInstances array.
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

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.management.WebLogicMBean;
import weblogic.management.configuration.JDBCSystemResourceMBean;
import weblogic.management.rest.common.CollectionResponse;
import weblogic.management.rest.common.ItemResponse;
import weblogic.management.rest.utils.JdbcUtils;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.TenantMonitoringUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.runtime.JDBCDataSourceRuntimeMBean;
import weblogic.management.runtime.JDBCOracleDataSourceInstanceRuntimeMBean;
import weblogic.management.runtime.JDBCOracleDataSourceRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

@Path("/tenant-monitoring/datasources/")
public class DataSourceResource extends BaseResource{

  /**
   * Messages below are built only after isDebugEnabled returns true, so the string concatenation
   * is skipped when debug logging is off.
   */
  private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(DataSourceResource.class);
  
  /**
   * Returns list of data sources of the given domain with their states on each 
   * server. 
   * 
   * @param request HttpServletRequest injected by WebLogic
   * @param format  response format, compact or full. Default is compact. 
   * @return list of data sources in the current domain
   * @throws WebApplicationException 
   */
  @GET
  @Produces({"text/html", "application/json", "application/xml"})
  public CollectionResponse getDataSources(@Context HttpServletRequest request,
                                           @DefaultValue("compact") @QueryParam("format") String format) 
                                           throws WebApplicationException {
    TenantMonitoringUtils.logDeprecationWarning();
    
    if(DEBUG.isDebugEnabled()){
      DEBUG.debug("getDataSources() called with format " + format);
    }
    
    CollectionResponse response = new CollectionResponse();
    try{
      // Items come from configured JDBC system resources, not from runtimes, so a configured data
      // source with no runtime can still appear, with an empty instances array.
      JDBCSystemResourceMBean[] systemResources = MBeanUtils.getDomain(request).getJDBCSystemResources();
      for(JDBCSystemResourceMBean systemResource : systemResources){
        String dataSourceName = systemResource.getJDBCResource().getName();
        
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "name", dataSourceName);
        // The type is "GridLink" when JdbcUtils.isGridLinkDS says so and "Generic" otherwise; no
        // other value is produced here.
        JsonUtil.put(item, "type", JdbcUtils.isGridLinkDS(systemResource) ? "GridLink" : "Generic");
        
        JSONArray instances = new JSONArray();
        // The array is put into the item before it is filled, and populateDataSourceInstances
        // appends to this same array instance.
        JsonUtil.put(item, "instances", instances);
        populateDataSourceInstances(instances, request, dataSourceName, isFullFormat(format));
        
        response.addItem(item);
      }
    }catch(Exception e){
      // A failure on one data source stops the loop; items added before it stay in the response,
      // which is returned below if internalServerError does not throw.
      internalServerError(request, e);
    }
    
    return response;
  }
  
  /**
   * Returns data source corresponding to the given data source name. 
   * @param request        HttpServletRequest injected by WebLogic
   * @param dataSourceName the name of the data source. 
   * @return the data source with the given name
   * @throws WebApplicationException thrown if the given data source is not found 
   */
  @GET
  @Path("{datasource}/")
  @Produces({"text/html", "application/json", "application/xml"})      
  public ItemResponse getDataSource(@Context HttpServletRequest request,
                                    @PathParam("datasource") String dataSourceName) 
                                    throws WebApplicationException {
    TenantMonitoringUtils.logDeprecationWarning();
    
    if(DEBUG.isDebugEnabled()){
      DEBUG.debug("getDataSource() called for datasource " + dataSourceName);
    }
    
    ItemResponse response = new ItemResponse();
    
    // The item starts with the requested name and an empty-string type, so a data source found
    // only through its runtimes keeps that empty type.
    JSONObject item = response.getItem();
    JsonUtil.put(item, "name", dataSourceName);
    JsonUtil.put(item, "type", "");
    
    JSONArray instances = new JSONArray();
    JsonUtil.put(item, "instances", instances);
    
    // The data source counts as found when a configured resource has this exact name or when at
    // least one runtime exists for it. Example: a name with two runtimes and no configuration
    // entry is returned with an empty type and two instances, while a name with neither ends in a
    // NotFoundException.
    boolean found = false;
    try{
      JDBCSystemResourceMBean[] systemResources = MBeanUtils.getDomain(request).getJDBCSystemResources();
      for(JDBCSystemResourceMBean systemResource : systemResources){
        if(dataSourceName.equals(systemResource.getJDBCResource().getName())){
          found = true;
          JsonUtil.put(item, "type", JdbcUtils.isGridLinkDS(systemResource) ? "GridLink" : "Generic");
          break;
        }
      }
      
      // Runs even when no configured resource matched, because runtimes alone can make the data
      // source found. The single-item view always uses full format.
      populateDataSourceInstances(instances, request, dataSourceName, true);
      if(instances.length() > 0){
        found = true;
      }
    }catch(Exception e){
      internalServerError(request, e);
      // The explicit throw keeps the method from reaching the not-found check with a partly filled
      // item if internalServerError returns normally.
      throw new InternalServerErrorException(e.getMessage(), e);
    }
    
    if(!found){
      String msg = "Data Source, " + dataSourceName + ", is not found";
      if(DEBUG.isDebugEnabled()){
        DEBUG.debug(msg);
      }
      throw new NotFoundException(msg);
    }
    
    return response;
  }
  
  protected void populateDataSourceInstances(JSONArray instances, 
                                             HttpServletRequest request, 
                                             String dataSourceName,
                                             boolean fullFormat) throws Exception{
    // One worker is created per runtime. Each instance object is appended to the array before its
    // worker runs, so the entries follow the order of dsRuntimes whatever order the workers finish
    // in.
    Collection<DataSourcePopulator> workers = new ArrayList<DataSourcePopulator>();
    JDBCDataSourceRuntimeMBean[] dsRuntimes = JdbcUtils.getJDBCDataSourceRuntimes(request, dataSourceName);
    for(JDBCDataSourceRuntimeMBean dsRuntime : dsRuntimes){
      JSONObject instance = new JSONObject();
      JsonUtil.put(instances, instance);
      
      // Each worker writes only to its own instance object, so workers share no JSON object with
      // one another.
      workers.add(new DataSourcePopulator(instance, request, dsRuntime, fullFormat));
    }
    WorkManagerUtils.doWork(workers, null);
  }
  
  /**
   * Work-manager task that fills one instance object from one data source runtime; item, request
   * and fullFormat are held by BasePopulator.
   */
  protected class DataSourcePopulator extends BasePopulator {
    private JDBCDataSourceRuntimeMBean dataSourceRuntime;
    
    protected DataSourcePopulator(JSONObject item, 
                                  HttpServletRequest request, 
                                  JDBCDataSourceRuntimeMBean dataSourceRuntime, 
                                  boolean fullFormat) {
      super(item, request, fullFormat);
      
      this.dataSourceRuntime = dataSourceRuntime;
    }
    
    @Override
    public void run(){
      try {
        // If neither the parent nor its parent is a ServerRuntimeMBean, the cast throws, and the
        // catch below handles it before any field is written to this instance.
        WebLogicMBean parent = dataSourceRuntime.getParent();
        ServerRuntimeMBean serverRuntime = null;
        if(parent instanceof ServerRuntimeMBean){
          // Parent is the server runtime itself
          serverRuntime = (ServerRuntimeMBean)parent;
        }else{
          // Parent is an intermediate runtime; the server runtime is one level up
          serverRuntime = (ServerRuntimeMBean)parent.getParent();
        }
        String server = serverRuntime.getName();
        JsonUtil.put(item, "server", server);
        
        // The state is read in both formats. Compact format stops right after it, so a compact
        // instance holds only server and state.
        MBeanUtils.fetchProperty(request, item, dataSourceRuntime, "state");
        if(!fullFormat){
          return;
        }
        
        // Full format adds the runtime's connection, capacity, statement cache and wait counters,
        // read by property name through MBeanUtils.
        MBeanUtils.fetchProperties(request, item, dataSourceRuntime, 
            new String[]{ "enabled", 
                          "VersionJDBCDriver", 
                          "activeConnectionsAverageCount",
                          "activeConnectionsCurrentCount", 
                          "activeConnectionsHighCount", 
                          "connectionDelayTime", 
                          "currCapacity",
                          "currCapacityHighCount", 
                          "failedReserveRequestCount", 
                          "failuresToReconnectCount", 
                          "highestNumAvailable", 
                          "leakedConnectionCount",
                          "numAvailable", 
                          "numUnavailable", 
                          "prepStmtCacheAccessCount",
                          "prepStmtCacheAddCount", 
                          "prepStmtCacheDeleteCount", 
                          "prepStmtCacheCurrentSize",
                          "prepStmtCacheHitCount", 
                          "prepStmtCacheMissCount", 
                          "reserveRequestCount", 
                          "waitSecondsHighCount",
                          "waitingForConnectionCurrentCount", 
                          "waitingForConnectionHighCount", 
                          "waitingForConnectionTotal", 
                          "waitingForConnectionSuccessTotal", 
                          "waitingForConnectionFailureTotal",
                          "connectionsTotalCount" });
        // Only Oracle data source runtimes get the four borrow counters and the racInstances
        // array; other runtimes end after the generic list.
        if(dataSourceRuntime instanceof JDBCOracleDataSourceRuntimeMBean){
          JDBCOracleDataSourceRuntimeMBean odsRuntime = 
              (JDBCOracleDataSourceRuntimeMBean)dataSourceRuntime;
          MBeanUtils.fetchProperties(request, item, odsRuntime, 
              new String[]{ "successfulRCLBBasedBorrowCount", 
                            "failedRCLBBasedBorrowCount",
                            "successfulAffinityBasedBorrowCount", 
                            "failedAffinityBasedBorrowCount"});
          JSONArray racInstances = new JSONArray();
          JsonUtil.put(item, "racInstances", racInstances);
          JDBCOracleDataSourceInstanceRuntimeMBean[] odsInstanceRuntimes = odsRuntime.getInstances();
          for(JDBCOracleDataSourceInstanceRuntimeMBean odsInstanceRuntime : odsInstanceRuntimes){
            JSONObject racInstance = new JSONObject();
            // Each instance object is filled before it is appended, so racInstances follows the
            // order returned by getInstances().
            MBeanUtils.fetchProperties(request, racInstance, odsInstanceRuntime, 
                new String[]{ "instanceName", 
                              "signature", 
                              "state",
                              "currentWeight", 
                              "affEnabled", 
                              "activeConnectionsCurrentCount",
                              "reserveRequestCount", 
                              "connectionsTotalCount", 
                              "currCapacity", 
                              "numAvailable",
                              "numUnavailable", 
                              "enabled"});
            JsonUtil.put(racInstances, racInstance);
          }
        }
      }catch(Exception e){
        // A failure ends only this worker's run. Fields already written to this instance stay in
        // the response.
        internalServerError(request, e);
      }
    }
  }
}
