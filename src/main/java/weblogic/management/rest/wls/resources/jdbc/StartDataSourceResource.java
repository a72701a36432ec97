/*
 * The name from the path is resolved with getDataSource, and DataSourceOperationUtils.start acts
 * on it, passing __serial as given or false when absent.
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
 * Endpoint used to start a data source.
 * </p>
 *
 */
public class StartDataSourceResource extends DataSourceOperationResource {

    @POST
    @Produces("application/json")
    public Response startDataSource(@PathParam("datasource") String name, @QueryParam("__serial") @DefaultValue("false") boolean serial) throws Exception {
        // The start success message is created up front, whatever the outcome.
        // getOperationResponse receives the name, the outcome and that message, and decides the
        // reply from them.
        return getOperationResponse(name, DataSourceOperationUtils.start(this.getRequest(), this.getDataSource(name), serial), this.wlsFormatter().msgDataSourceStartSuccess(name));
    }

}
