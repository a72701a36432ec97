/*
 * Serves the deprecated tenant-monitoring REST endpoints for deployed applications. One endpoint
 * lists every application the request may see; the other returns a single application by name.
 * Both build each JSON item through populateApplication, which writes name, type, aggregated state
 * and health. In full format it also adds per-target states, data source states and work-load
 * statistics. Data source and work-load details are gathered by Runnable populators handed to
 * WorkManagerUtils.doWork, and each populator writes into JSON objects or arrays the caller
 * already placed in the item. Errors are logged through internalServerError, which does not stop
 * the response, so callers can receive partly filled items.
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
import javax.ws.rs.core.MediaType;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.utils.JsonUtil;

import weblogic.health.HealthState;
import weblogic.management.WebLogicMBean;
import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.rest.common.BaseResponse;
import weblogic.management.rest.common.CollectionResponse;
import weblogic.management.rest.common.ItemResponse;
import weblogic.management.rest.common.MessageSeverity;
import weblogic.management.rest.utils.DeploymentUtils;
import weblogic.management.rest.utils.JdbcUtils;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.TenantMonitoringUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.runtime.ApplicationRuntimeMBean;
import weblogic.management.runtime.ComponentRuntimeMBean;
import weblogic.management.runtime.EJBComponentRuntimeMBean;
import weblogic.management.runtime.JDBCDataSourceRuntimeMBean;
import weblogic.management.runtime.MaxThreadsConstraintRuntimeMBean;
import weblogic.management.runtime.MinThreadsConstraintRuntimeMBean;
import weblogic.management.runtime.RequestClassRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.management.runtime.WebAppComponentRuntimeMBean;
import weblogic.management.runtime.WorkManagerRuntimeMBean;

@Path("/tenant-monitoring/applications/")
public class ApplicationResource extends BaseResource
{	
	private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ApplicationResource.class);
	
	/**
	 * Returns one item per deployment that DeploymentUtils.isVisible admits for this request, in
	 * the order getAppDeployments returns them. The format query defaults to compact, and only the
	 * exact value full adds targets, data sources and work load. Any exception while listing is
	 * logged and the response collected so far is still returned, so a failure yields a shortened
	 * list rather than an error status.
	 */
	@GET
	@Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public CollectionResponse getApplications(@Context HttpServletRequest request,
	                                          @DefaultValue("compact") @QueryParam("format") String format) 
	                                                                  throws WebApplicationException
	{
		TenantMonitoringUtils.logDeprecationWarning();
		if (DEBUG.isDebugEnabled())
			DEBUG.debug("getApplications() called with format " + format);
		CollectionResponse response = new CollectionResponse();
		try
		{
			AppDeploymentMBean[] apps = MBeanUtils.getDomain(request).getAppDeployments();
			for (AppDeploymentMBean app : apps)
			{
				if (DeploymentUtils.isVisible(request, app))
				{
					JSONObject item = new JSONObject();
					// The item is added before it is filled, so an item whose population fails
					// partway still appears in the list with whatever fields were written.
					response.addItem(item);
					populateApplication(response, item, request, app, isFullFormat(format));
				}
			}
		}
		catch (Exception e)
		{
			internalServerError(request, e);
		}
		return response;
	}
	
	/**
	 * Always builds the full format and takes no format parameter. A failed lookup becomes a 500
	 * and a missing name a 404, but errors while populating are only logged, so a found
	 * application can come back with some fields absent.
	 */
	@GET
	@Path("{application}/")
	@Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public ItemResponse getApplication(@Context HttpServletRequest request,
	                                   @PathParam("application") String appName) 
	                                                            throws WebApplicationException
	{
		TenantMonitoringUtils.logDeprecationWarning();
		if (DEBUG.isDebugEnabled())
			DEBUG.debug("getApplication() called for application " + appName);
		// A failed lookup is logged and answered as a server error.
		AppDeploymentMBean app = null;
		try
		{
			app = MBeanUtils.getDomain(request).lookupAppDeployment(appName);
		}
		catch (Exception e)
		{
			internalServerError(request, e);
			// internalServerError only logs, so this explicit throw is what turns the failure into
			// an error response; without it app would stay null and the request would be reported
			// as 404.
			throw new InternalServerErrorException(e.getMessage(), e);
		}
		// An unknown name ends as 404 NotFoundException, not as an empty item.
		if (app == null)
		{
			String msg = "Application, " + appName + ", is not found";
			if (DEBUG.isDebugEnabled())
				DEBUG.debug(msg);
			throw new NotFoundException(msg);
		}
		ItemResponse response = new ItemResponse();
		JSONObject item = response.getItem();
		populateApplication(response, item, request, app, true);
		return response;
	}
	
	/**
	 * Writes the compact fields first and returns before the full-format sections, so compact
	 * items never hold targetStates, dataSources or the work-load arrays. An exception from any
	 * step is logged and ends population there; for example, a failure in populateDataSources
	 * leaves targetStates filled but skips populateWorkLoad.
	 */
	private void populateApplication(BaseResponse response, JSONObject item, 
	  HttpServletRequest request, AppDeploymentMBean app, boolean fullFormat) 
	  throws WebApplicationException
	{
		String appName = app.getName();
		try
		{
			JsonUtil.put(item, "name", appName);
			JsonUtil.put(item, "type", app.getModuleType());
			JsonUtil.put(item, "state", DeploymentUtils.getAggregatedState(request, app));
			HealthState health = DeploymentUtils.getApplicationHealth(request, app);
			// The health key is left out rather than written as null when DeploymentUtils has no
			// health state for the application.
			if (health != null)
				JsonUtil.put(item, "health", HealthState.mapToString(health.getState()));
			if (!fullFormat)
				return;			
			populateTargetStates(item, request, app);
			populateDataSources(response, item, request, app);
			populateWorkLoad(item, request, app);
		}
		catch (Exception e)
		{
			internalServerError(request, e);
		}
	}

	/**
	 * Adds one entry per configured target, pairing the target name with the application's current
	 * state on that target as reported by the application runtime state bean; an application with
	 * no targets gets an empty targetStates array.
	 */
	private void populateTargetStates(JSONObject item, HttpServletRequest request, 
	  AppDeploymentMBean app) throws Exception
	{
		JSONArray targetStates = new JSONArray();
		JsonUtil.put(item, "targetStates", targetStates);
		for (TargetMBean target : app.getTargets())
		{
			String targetName = target.getName();
			JSONObject targetState = new JSONObject();
			JsonUtil.put(targetState, "target", targetName);
			JsonUtil.put(targetState, "state", DeploymentUtils.getAppRuntimeStateRuntime(request)
				.getCurrentState(app.getName(), targetName));
			targetStates.put(targetState);
		}
	}
	
	/**
	 * Puts the dataSources array on the item before looking up names, so the key exists even when
	 * the lookup fails; that failure is reported as an ERROR message on the response and the array
	 * stays empty. Each data source name yields one entry per runtime found for it: a name with
	 * runtimes on two servers gives two entries with the same name, told apart by the server field
	 * their workers add.
	 */
	private void populateDataSources(BaseResponse response, JSONObject item, HttpServletRequest 
		request, AppDeploymentMBean app) throws Exception
	{
		JSONArray dataSources = new JSONArray();
		JsonUtil.put(item, "dataSources", dataSources);
		String[] dataSourceNames;
		try
		{
			dataSourceNames = DeploymentUtils.getDataSources(app);
		}
		catch (Exception e)
		{
			dataSourceNames = new String[0];
			String msg = "Exception thrown when retrieving DataSources for application " 
				+ app.getApplicationName() + ": " + e.getMessage();
			response.addMessage(MessageSeverity.ERROR, msg);
		}
		for (String dataSourceName : dataSourceNames)
		{
			Collection<DataSourcePopulator> workers = new ArrayList<DataSourcePopulator>();
			JDBCDataSourceRuntimeMBean[] dsRuntimes = JdbcUtils.getJDBCDataSourceRuntimes
				(request, app.getName(), dataSourceName);
			for (JDBCDataSourceRuntimeMBean dsRuntime : dsRuntimes)
			{
				JSONObject dataSource = new JSONObject();
				JsonUtil.put(dataSource, "name", dataSourceName);
				// The object is appended before its worker fills in server and state, so array
				// order follows the order of the runtimes, not the order in which workers
				// complete.
				JsonUtil.put(dataSources, dataSource);
				workers.add(new DataSourcePopulator(dataSource, request, dsRuntime));
			}
			WorkManagerUtils.doWork(workers, null);
		}
	}
	
	/**
	 * The four arrays must be on the item before the workers are built, because WorkLoadPopulator
	 * reads them back by key with getJSONArray, which throws if a key is absent. One worker is
	 * created per application runtime, so entries from several servers land in the same shared
	 * arrays.
	 */
	private void populateWorkLoad(JSONObject item, HttpServletRequest request, 
	  AppDeploymentMBean app) throws Exception
	{
		JSONArray workManagers          = new JSONArray();
		JSONArray minThreadsConstraints = new JSONArray();
		JSONArray maxThreadsConstraints = new JSONArray();
		JSONArray requestClasses        = new JSONArray();
		JsonUtil.put(item, "workManagers", workManagers);
		JsonUtil.put(item, "minThreadsConstraints", minThreadsConstraints);
		JsonUtil.put(item, "maxThreadsConstraints", maxThreadsConstraints);
		JsonUtil.put(item, "requestClasses", requestClasses);

		Collection<WorkLoadPopulator> workers = new ArrayList<WorkLoadPopulator>();
		ApplicationRuntimeMBean[] appRuntimes = DeploymentUtils.getApplicationRuntimes(request, app);
		for (ApplicationRuntimeMBean appRuntime : appRuntimes)
			workers.add(new WorkLoadPopulator(item, request, appRuntime, true));
		WorkManagerUtils.doWork(workers, null);
	}
	
	/**
	 * Appends the work managers, thread constraints and request classes of one application runtime
	 * to the shared arrays on the item, tagging every entry with the server that owns the runtime.
	 */
	private class WorkLoadPopulator extends BasePopulator
	{
		private ApplicationRuntimeMBean appRuntime;
		
		private WorkLoadPopulator(JSONObject item, HttpServletRequest request, 
			ApplicationRuntimeMBean appRuntime, boolean fullFormat)
		{
			super(item, request, fullFormat);
			this.appRuntime = appRuntime;
		}
		
		@Override
		public void run()
		{
			try
			{
				// The parent of an application runtime is cast to the server runtime, and its name
				// becomes the server field of every entry this worker adds; a parent of another
				// type makes the cast throw, which is logged below.
				ServerRuntimeMBean serverRuntime = (ServerRuntimeMBean)appRuntime.getParent();
				String server = serverRuntime.getName();
				
				JSONArray workManagers = item.getJSONArray("workManagers");				
				WorkManagerRuntimeMBean[] wmRuntimes = appRuntime.getWorkManagerRuntimes();
				for (WorkManagerRuntimeMBean wmRuntime : wmRuntimes)
					addWorkManager(workManagers, wmRuntime, server);
				
				JSONArray minThreadsConstraints = item.getJSONArray("minThreadsConstraints");
				MinThreadsConstraintRuntimeMBean[] minTCRuntimes = appRuntime.getMinThreadsConstraintRuntimes();
				for (MinThreadsConstraintRuntimeMBean minTCRuntime : minTCRuntimes)
					addMinThreadsConstraint(minThreadsConstraints, minTCRuntime, server);
				
				JSONArray maxThreadsConstraints = item.getJSONArray("maxThreadsConstraints");
				MaxThreadsConstraintRuntimeMBean[] maxTCRuntimes = appRuntime.getMaxThreadsConstraintRuntimes();
				for (MaxThreadsConstraintRuntimeMBean maxTCRuntime : maxTCRuntimes)
					addMaxThreadsConstraint(maxThreadsConstraints, maxTCRuntime, server);
				
				JSONArray requestClasses = item.getJSONArray("requestClasses");
				RequestClassRuntimeMBean[] rcRuntimes = appRuntime.getRequestClassRuntimes();
				for (RequestClassRuntimeMBean rcRuntime : rcRuntimes)
					addRequestClass(requestClasses, rcRuntime, server);
				
				// Beyond the application-level beans, web application and EJB components carry
				// their own work managers. For each of these the worker also adds its min and max
				// threads constraints and its request class, skipping any that are null; other
				// component types are not examined.
				ComponentRuntimeMBean[] compRuntimes = appRuntime.getComponentRuntimes();
				for (ComponentRuntimeMBean compRuntime : compRuntimes)
				{
					if ((compRuntime instanceof WebAppComponentRuntimeMBean) || 
					    (compRuntime instanceof EJBComponentRuntimeMBean))
					{
						for (WorkManagerRuntimeMBean wmRuntime : compRuntime.getWorkManagerRuntimes())
						{
							addWorkManager(workManagers, wmRuntime, server);
							MinThreadsConstraintRuntimeMBean minTCRuntime = wmRuntime.getMinThreadsConstraintRuntime();
							if (minTCRuntime != null)
								addMinThreadsConstraint(minThreadsConstraints, minTCRuntime, server);
							MaxThreadsConstraintRuntimeMBean maxTCRuntime = wmRuntime.getMaxThreadsConstraintRuntime();
							if (maxTCRuntime != null)
								addMaxThreadsConstraint(maxThreadsConstraints, maxTCRuntime, server);
							RequestClassRuntimeMBean rcRuntime = wmRuntime.getRequestClassRuntime();
							if (rcRuntime != null)
								addRequestClass(requestClasses, rcRuntime, server);
						}
					}
				}
			}
			catch (Exception e)
			{
				// A failure is logged and stops this worker only, and entries it appended before
				// the failure stay in the shared arrays.
				internalServerError(request, e);
			}
		}

		/**
		 * Each add method builds a new object from a fixed list of properties through
		 * MBeanUtils.fetchProperties, adds the server name and appends the object to its array;
		 * only the property list differs by bean type.
		 */
		private void addWorkManager(JSONArray workManagers, WorkManagerRuntimeMBean wmRuntime, 
			String server) throws Exception
		{
			JSONObject workManager = new JSONObject();
			MBeanUtils.fetchProperties(request, workManager, wmRuntime, new String[] {"name", 
				"pendingRequests", "completedRequests"});
			JsonUtil.put(workManager, "server", server);
			JsonUtil.put(workManagers, workManager);
		}
		
		private void addMinThreadsConstraint(JSONArray minThreadsConstraints, 
			MinThreadsConstraintRuntimeMBean minTCRuntime, String server) throws Exception
		{
			JSONObject minTC = new JSONObject();
			MBeanUtils.fetchProperties(request, minTC, minTCRuntime, new String[] {"name", 
				"pendingRequests", "completedRequests", "executingRequests", "outOfOrderExecutionCount", 
				"mustRunCount", "maxWaitTime", "currentWaitTime"});
			JsonUtil.put(minTC, "server", server);
			JsonUtil.put(minThreadsConstraints, minTC);
		}
		
		private void addMaxThreadsConstraint(JSONArray maxThreadsConstraints, 
			MaxThreadsConstraintRuntimeMBean maxTCRuntime, String server) throws Exception
		{
			JSONObject maxTC = new JSONObject();
			MBeanUtils.fetchProperties(request, maxTC, maxTCRuntime, new String[] {"name", 
				"executingRequests", "deferredRequests"});
			JsonUtil.put(maxTC, "server", server);
			JsonUtil.put(maxThreadsConstraints, maxTC);
		}
		
		private void addRequestClass(JSONArray requestClasses, RequestClassRuntimeMBean rcRuntime, 
		  String server) throws Exception
		{
			JSONObject rc = new JSONObject();
			MBeanUtils.fetchProperties(request, rc, rcRuntime, new String[] {"name", 
				"requestClassType", "completedCount", "totalThreadUse", 
				"pendingRequestCount", "virtualTimeIncrement"});
			JsonUtil.put(rc, "server", server);
			JsonUtil.put(requestClasses, rc);
		}
	}

	/**
	 * Fills one data source entry created by populateDataSources with the server that hosts the
	 * runtime and the runtime's state property.
	 */
	private class DataSourcePopulator extends BasePopulator
	{
		private JDBCDataSourceRuntimeMBean dataSourceRuntime;

		protected DataSourcePopulator(JSONObject instance, HttpServletRequest request,
		                              JDBCDataSourceRuntimeMBean dataSourceRuntime)
		{
			super(instance, request);
			this.dataSourceRuntime = dataSourceRuntime;
		}
		
		@Override
		public void run()
		{
			try
			{
				// The data source runtime sits either directly under the server runtime or one level below it
				WebLogicMBean parent = dataSourceRuntime.getParent();
				ServerRuntimeMBean serverRuntime;
				// Both parent shapes resolve to the server runtime whose name is written; any
				// other shape makes the cast throw, and the exception is logged below.
				if (parent instanceof ServerRuntimeMBean)
					serverRuntime = (ServerRuntimeMBean)parent;
				else
					serverRuntime = (ServerRuntimeMBean)parent.getParent();
				String server = serverRuntime.getName();
				JsonUtil.put(item, "server", server);
				MBeanUtils.fetchProperty(request, item, dataSourceRuntime, "state");
			}
			catch (Exception e)
			{
				internalServerError(request, e);
			}
		}
	}
}
