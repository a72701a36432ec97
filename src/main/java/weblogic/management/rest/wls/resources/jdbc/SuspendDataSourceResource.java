/*
 * getDataSource resolves the path's data source name, and DataSourceOperationUtils.suspend acts on
 * the result with the __serial query flag, false by default.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.DataSourceOperationUtils;

/**
 * <p>
 * Endpoint used to suspend a data source.
 * </p>
 *
 */
public class SuspendDataSourceResource extends DataSourceOperationResource {

    @POST
    @Produces("application/json")
    public Response suspendDataSource(@PathParam("datasource") String name, @QueryParam("__serial") @DefaultValue("false") boolean serial) throws Exception {
        // getDataSource runs first because Java evaluates arguments left to right, so a failed
        // lookup never reaches suspend. The suspend success message is built before
        // getOperationResponse inspects the outcome.
        return getOperationResponse(name, DataSourceOperationUtils.suspend(this.getRequest(), this.getDataSource(name), serial), this.wlsFormatter().msgDataSourceSuspendSuccess(name));
    }
    
}
