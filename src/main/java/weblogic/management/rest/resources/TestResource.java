/*
 * Builds an HTML index page of links to the tenant monitoring resources: servers, visible
 * applications, data sources and clusters. Each section starts with links to the collection in
 * compact and full format, followed by one link per named resource. Servers, applications and
 * clusters are taken from the domain configuration. Data source names come from the JDBC runtimes
 * of each server runtime.
 */
package weblogic.management.rest.resources;

import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.codehaus.jettison.json.JSONException;

import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.rest.utils.DeploymentUtils;
import weblogic.management.rest.utils.HtmlUtils;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.TenantMonitoringUtils;
import weblogic.management.runtime.JDBCDataSourceRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;
import weblogic.utils.http.HttpParsing;

@Path("/tenant-monitoring/list")
public class TestResource {

  @GET
  @Produces("text/html")
  public String listAllResources(@Context HttpServletRequest request) throws JSONException {
    TenantMonitoringUtils.logDeprecationWarning();
    
    StringBuffer sb = new StringBuffer();
    sb.append("<html><body>");
    try{
      DomainMBean domain = MBeanUtils.getDomain(request);
      
      sb.append("<h4>Server Resource</h4>");
      sb.append("<ul>");
      addCollectionResource(sb, "Servers", "servers");
      ServerMBean[] servers = domain.getServers();
      for(ServerMBean server : servers){
        String name = server.getName();
        addResource(sb, name, "servers/" + escape(name));
      }
      sb.append("</ul>");

      sb.append("<h4>Application Resource</h4>");
      sb.append("<ul>");
      addCollectionResource(sb, "Applications", "applications");
      AppDeploymentMBean[] apps = domain.getAppDeployments();
      for(AppDeploymentMBean app : apps){
        // Applications that DeploymentUtils.isVisible rejects for this request are left off the
        // page.
        if(DeploymentUtils.isVisible(request, app)){
          String name = app.getName();
          addResource(sb, name, "applications/" + escape(name));
        }
      }
      sb.append("</ul>");
      
      sb.append("<h4>DataSource Resource</h4>");
      sb.append("<ul>");
      addCollectionResource(sb, "Datasources", "datasources");
      // A data source with runtimes on several servers is seen once per server. The set keeps one
      // link per name, in no fixed order.
      HashSet<String> datasources = new HashSet<String>();
      ServerRuntimeMBean[] serverRuntimes = 
          MBeanUtils.getDomainRuntimeService(request).getServerRuntimes();
      for(ServerRuntimeMBean serverRuntime : serverRuntimes){
        JDBCDataSourceRuntimeMBean[] dsRuntimes = 
            serverRuntime.getJDBCServiceRuntime().getJDBCDataSourceRuntimeMBeans();
        for(JDBCDataSourceRuntimeMBean dsRuntime : dsRuntimes){
          datasources.add(dsRuntime.getName());
        }
      }
      for(String datasource : datasources){
        addResource(sb, datasource, "datasources/" + escape(datasource));
      }
      sb.append("</ul>");

      sb.append("<h4>Cluster Resource</h4>");
      sb.append("<ul>");
      addCollectionResource(sb, "Clusters", "clusters");
      ClusterMBean[] clusters = domain.getClusters();
      for(ClusterMBean cluster : clusters){
        String name = cluster.getName();
        addResource(sb, name, "clusters/" + escape(name));
      }
      sb.append("</ul>");
    }catch(Exception e){
      // ignored; the page is returned with what was collected so far
    }
    sb.append("</body></html>");
    
    return sb.toString();
  }
  
  private void addCollectionResource(StringBuffer sb, String name, String url){
    sb.append("<li>");
    // The hrefs are relative. From /tenant-monitoring/list, 'servers' resolves to the sibling path
    // /tenant-monitoring/servers.
    sb.append("<a href='").append(url).append("'>").append(name).append("</a>");
    sb.append("</li>");
    sb.append("<li>");
    // The second link adds format=full, which the collection endpoints read as their format query
    // parameter.
    sb.append("<a href='").append(url + "?format=full").append("'>").
        append(name + " (full format)").append("</a>");
    sb.append("</li>");
  }
  
  private void addResource(StringBuffer sb, String name, String url){
    sb.append("<li>");
    // The URL path segment is URL-encoded and the display name HTML-encoded.
    sb.append("<a href='").append(url).append("'>").append(HtmlUtils.encodeXSS(name)).append("</a>");
    sb.append("</li>");
  }
  
  private String escape(String str){
    // Escapes a name in UTF-8 with HttpParsing.escape before it is used in an href path.
    return HttpParsing.escape(str, "UTF-8");
  }
}
