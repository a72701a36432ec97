/*
 * Serves the deprecated tenant-monitoring REST endpoints for clusters: a list of all configured
 * clusters, and a single cluster by name. Both go through populateCluster, which writes the
 * cluster name and a servers array holding one object per configured server. It then hands one
 * ServerPopulator per server to WorkManagerUtils.doWork. Each populator fills its own server
 * object with lifecycle state and health, plus cluster-master and cluster runtime figures in full
 * format. Errors are logged rather than thrown, so items can be partly filled.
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
import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.rest.common.CollectionResponse;
import weblogic.management.rest.common.ItemResponse;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.TenantMonitoringUtils;
import weblogic.management.rest.utils.WorkManagerUtils;
import weblogic.management.runtime.ClusterRuntimeMBean;
import weblogic.management.runtime.ServerLifeCycleRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

@Path("/tenant-monitoring/clusters/")
public class ClusterResource extends BaseResource
{	
	private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(ClusterResource.class);

	/**
	 * Lists every cluster in the domain with no visibility filter. The format defaults to compact,
	 * and only full adds per-server cluster details. An exception is logged and the clusters
	 * populated so far are still returned.
	 */
	@GET
	@Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public CollectionResponse getClusters(@Context HttpServletRequest request,
	                                      @DefaultValue("compact") @QueryParam("format") String format) 
	                                                              throws WebApplicationException
	{
		TenantMonitoringUtils.logDeprecationWarning();
		if (DEBUG.isDebugEnabled())
			DEBUG.debug("getClusters() called with format " + format);
		CollectionResponse response = new CollectionResponse();
		try
		{
			DomainMBean domain = MBeanUtils.getDomain(request);
			ClusterMBean[] clusters = domain.getClusters();
			for (ClusterMBean cluster : clusters)
			{
				JSONObject item = new JSONObject();
				response.addItem(item);
				populateCluster(item, request, cluster, isFullFormat(format));
			}
		}
		catch (Exception e)
		{
			internalServerError(request, e);
		}
		return response;
	}

	/**
	 * Always uses the full format, and a cluster with no servers returns just its name and an
	 * empty servers array.
	 */
	@GET
	@Path("{cluster}/")
	@Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
	public ItemResponse getCluster(@Context HttpServletRequest request, 
	                               @PathParam("cluster") String clusterName) 
	                                                      throws WebApplicationException
	{
		TenantMonitoringUtils.logDeprecationWarning();
		if (DEBUG.isDebugEnabled())
			DEBUG.debug("getCluster() called for cluster " + clusterName);
		// A failed lookup is logged and answered as a server error; an unknown name ends as 404.
		ClusterMBean cluster = null;
		try
		{
			cluster = MBeanUtils.getDomain(request).lookupCluster(clusterName);
		}
		catch (Exception e)
		{
			internalServerError(request, e);
			// Needed because internalServerError only logs; without this throw cluster would stay
			// null and the request would be answered as 404.
			throw new InternalServerErrorException(e.getMessage(), e);
		}
		if (cluster == null)
		{
			String msg = "Cluster, " + clusterName + ", is not found";
			if (DEBUG.isDebugEnabled())
				DEBUG.debug(msg);
			throw new NotFoundException(msg);
		}
		ItemResponse response = new ItemResponse();
		JSONObject item = response.getItem();
		populateCluster(item, request, cluster, true);
		return response;
	}

	/**
	 * Each server object is appended to the array before its worker runs, so the servers array
	 * keeps the order of cluster.getServers() however the workers run. For example, servers A and
	 * B in compact format give [{name A, state, health}, {name B, state, health}] when both have
	 * runtimes.
	 */
	private void populateCluster(JSONObject item, HttpServletRequest request, 
	  ClusterMBean cluster, boolean fullFormat) throws WebApplicationException
	{
		Collection<ServerPopulator> workers = new ArrayList<ServerPopulator>();
		try
		{
			String clusterName = cluster.getName();
			JsonUtil.put(item, "name", clusterName);
			JSONArray servers = new JSONArray();
			JsonUtil.put(item, "servers", servers);
			ServerMBean[] serverMBeans = cluster.getServers();
			for (ServerMBean serverMBean : serverMBeans)
			{
				JSONObject server = new JSONObject();
				JsonUtil.put(servers, server);
				workers.add(new ServerPopulator(server, request, serverMBean, fullFormat));
			}
			WorkManagerUtils.doWork(workers, null);
		}
		catch (Exception e)
		{
			internalServerError(request, e);
		}
	}

	private class ServerPopulator extends BasePopulator
	{
		private ServerMBean server;
		
		private ServerPopulator(JSONObject item, HttpServletRequest request, ServerMBean server, boolean fullFormat)
		{
			super(item, request, fullFormat);
			this.server = server;
		}

		/**
		 * Writes the name first, then the state from the lifecycle runtime if one is found. When
		 * no server runtime is found the entry ends with just name and state, so health and the
		 * full-format fields appear only for servers that have a runtime.
		 */
		@Override
		public void run()
		{
			try
			{
				String serverName = server.getName();
				JsonUtil.put(item, "name", serverName);
				ServerLifeCycleRuntimeMBean serverLifeCycle = MBeanUtils.getServerLifeCycleRuntime(request, serverName);
				if (serverLifeCycle != null)
					MBeanUtils.fetchProperty(request, item, serverLifeCycle, "state");

				ServerRuntimeMBean serverRuntime = MBeanUtils.getServerRuntime(request, serverName);
				if (serverRuntime == null)
					return;
				HealthState healthState = MBeanUtils.getIntegratedHealthState(request, serverRuntime);
				if (healthState != null)
					JsonUtil.put(item, "health", HealthState.mapToString(healthState.getState()));
				if (!fullFormat)
					return;
				MBeanUtils.fetchProperty(request, item, serverRuntime, "clusterMaster");

				// Cluster runtime figures are added only when the server runtime reports a cluster
				// runtime; otherwise the full entry holds clusterMaster without them.
				ClusterRuntimeMBean clusterRuntime = serverRuntime.getClusterRuntime();
				if (clusterRuntime != null)
					MBeanUtils.fetchProperties(request, item, clusterRuntime, new String[] 
					   {"dropOutFrequency", "resendRequestsCount", "fragmentsSentCount", "fragmentsReceivedCount"});
			}
			catch (Exception e)
			{
				// Logged only, so this server's entry keeps whatever fields were written before
				// the failure.
				internalServerError(request, e);
			}
		}
	}
}
