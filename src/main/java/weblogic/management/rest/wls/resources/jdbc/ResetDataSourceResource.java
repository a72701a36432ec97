/*
 * Exposes a POST that resets the data source named in the path. getDataSource resolves the name,
 * DataSourceOperationUtils.reset runs the operation with the __serial flag (false unless given),
 * and getOperationResponse combines its outcome with the reset success message.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.DataSourceOperationUtils;

public class ResetDataSourceResource extends DataSourceOperationResource {

    @POST
    @Produces("application/json")
    public Response resetDataSource(@PathParam("datasource") String name, @QueryParam("__serial") @DefaultValue("false") boolean serial) throws Exception {
        return getOperationResponse(name, DataSourceOperationUtils.reset(this.getRequest(), this.getDataSource(name), serial), this.wlsFormatter().msgDataSourceResetSuccess(name));
    }
    
}
