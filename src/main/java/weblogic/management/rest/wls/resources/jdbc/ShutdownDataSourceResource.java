/*
 * A POST here shuts down the data source given in the path. The name is resolved through
 * getDataSource, the shutdown runs in DataSourceOperationUtils with the __serial flag defaulting
 * to false, and getOperationResponse pairs the outcome with the shutdown success message.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.DataSourceOperationUtils;

public class ShutdownDataSourceResource extends DataSourceOperationResource {

    @POST
    @Produces("application/json")
    public Response shutdownDataSource(@PathParam("datasource") String name, @QueryParam("__serial") @DefaultValue("false") boolean serial) throws Exception {
        return getOperationResponse(name, DataSourceOperationUtils.shutdown(this.getRequest(), this.getDataSource(name), serial), this.wlsFormatter().msgDataSourceShutdownSuccess(name));
    }
    
}
