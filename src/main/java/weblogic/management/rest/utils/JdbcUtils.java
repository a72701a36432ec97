package weblogic.management.rest.utils;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import weblogic.j2ee.descriptor.wl.JDBCDataSourceBean;
import weblogic.j2ee.descriptor.wl.JDBCDriverParamsBean;
import weblogic.j2ee.descriptor.wl.JDBCOracleParamsBean;
import weblogic.management.configuration.JDBCSystemResourceMBean;
import weblogic.management.runtime.JDBCDataSourceRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

/**
 * jdbc utilities.
 */
public class JdbcUtils {
    
    /**
     * Determines if the data source is a GridLink data source.
     *
     * @param systemResource A JDBCSystemResourceMBean
     * @return True if the data source is a GridLink data source
     */
    public static boolean isGridLinkDS(JDBCSystemResourceMBean systemResource) {
        boolean isOracleDriver = false;
        boolean isONSNodeListOK = false;
        JDBCDataSourceBean dataSourceBean = systemResource.getJDBCResource();

        JDBCDriverParamsBean driverParamsBean = dataSourceBean.getJDBCDriverParams();
        if ( driverParamsBean != null ) {
          String driverName = driverParamsBean.getDriverName();
          // Only drivers whose class names start with oracle.jdbc. count; a null driver name means
          // not Oracle.
          if ( driverName != null &&
               driverName.startsWith("oracle.jdbc.") ) {
            isOracleDriver = true;
          }
        }

        JDBCOracleParamsBean oracleParamsBean = dataSourceBean.getJDBCOracleParams();
        if ( oracleParamsBean != null ) {
          String onsNodeList = oracleParamsBean.getOnsNodeList();
          // An empty ONS node list counts the same as none.
          isONSNodeListOK = onsNodeList != null && onsNodeList.length() > 0;
        }

        // Both an Oracle driver and a non-empty ONS node list are required.
        if ( isONSNodeListOK && isOracleDriver ) {
          return true;
        }
        else {
          return false;
        }
    }
    
    /**
     * Returns an array of JDBCDataSourceRuntimeMBeans which are 
     * for a global data source (not deployed with an application).
     * 
     * @param dsRuntimeName  The name of the data source runtime mbean
     * @return JDBCDataSourceRuntimeMBean[] the data source runtime MBeans
     */
    public static JDBCDataSourceRuntimeMBean[] getJDBCDataSourceRuntimes(
            HttpServletRequest request,
            String dsRuntimeName
            ) 
        throws Exception {
        
        Collection<JDBCDataSourceRuntimeMBean> result = new ArrayList<JDBCDataSourceRuntimeMBean>();
        
        ServerRuntimeMBean[] serverRuntimes = 
            MBeanUtils.getDomainRuntimeService(request).getServerRuntimes();
        
        for (ServerRuntimeMBean serverRuntime : serverRuntimes) {
            
            JDBCDataSourceRuntimeMBean[] dsRuntimes = 
                serverRuntime.getJDBCServiceRuntime().getJDBCDataSourceRuntimeMBeans();
            
            for (JDBCDataSourceRuntimeMBean dsRuntime : dsRuntimes) {
                // Only exact name matches count; application-scoped runtimes have names containing
                // @ and so do not match a plain global name.
                if (dsRuntimeName.equals(dsRuntime.getName())) {
                    result.add(dsRuntime);
                }
            }
        }
        
        return result.toArray(new JDBCDataSourceRuntimeMBean[0]);
    }
    
    /**
     * Returns an array of JDBCDataSourceRuntimeMBeans which match
     * the application name and the data source name.  This is typically
     * an array containing exactly one data source runtime mbean,
     * but technically each server runtime could have a data source
     * runtime matching these names.
     * 
     * @param request The HttpServletRequest
     * @param appName  The name of the application
     * @param dataSourceName The name of the data source
     * @return JDBCDataSourceRuntimeMBean[] the data source runtime MBeans
     */
    public static JDBCDataSourceRuntimeMBean[] getJDBCDataSourceRuntimes(
            HttpServletRequest request,
            String appName,
            String dataSourceName
            ) 
        throws Exception 
    {
        Collection<JDBCDataSourceRuntimeMBean> result = new ArrayList<JDBCDataSourceRuntimeMBean>();
        
        ServerRuntimeMBean[] serverRuntimes = 
            MBeanUtils.getDomainRuntimeService(request).getServerRuntimes();
        
        for (ServerRuntimeMBean serverRuntime : serverRuntimes) {

            JDBCDataSourceRuntimeMBean[] dsRuntimes = 
                serverRuntime.getJDBCServiceRuntime().getJDBCDataSourceRuntimeMBeans();
            
            for (JDBCDataSourceRuntimeMBean dsRuntime : dsRuntimes) {

                String dsName = dsRuntime.getName();
                // Application-scoped names have the form app@...@ds, so the text before the first
                // @ is the application and after the last @ is the data source; "app@mod@ds" gives
                // app and ds.
                int index1 = dsName.indexOf("@");
                int index2 = dsName.lastIndexOf("@");
                if ( index1 != -1 && index2 != -1 ) {
                    if (appName.equals(dsName.substring(0, index1)) &&
                        dataSourceName.equals(dsName.substring(index2 + 1))) {
                        result.add(dsRuntime);
                    }
                }
                else {
                    // A name without @ is treated as global and matched against the data source
                    // name alone.
                    if (dataSourceName.equals(dsRuntime.getName())) {
                        result.add(dsRuntime);
                    }
                }
            }
        }
        
        return result.toArray(new JDBCDataSourceRuntimeMBean[0]);
    }
}
