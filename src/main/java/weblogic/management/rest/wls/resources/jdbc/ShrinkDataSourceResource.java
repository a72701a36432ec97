/*
 * Handles a POST that shrinks the named data source. getDataSource looks up the path name,
 * DataSourceOperationUtils.shrink acts on it with the __serial query flag (default false), and
 * getOperationResponse builds the reply from that outcome and the shrink success message.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.DataSourceOperationUtils;

public class ShrinkDataSourceResource extends DataSourceOperationResource {

    @POST
    @Produces("application/json")
    public Response shrinkDataSource(@PathParam("datasource") String name, @QueryParam("__serial") @DefaultValue("false") boolean serial) throws Exception {
        return getOperationResponse(name, DataSourceOperationUtils.shrink(this.getRequest(), this.getDataSource(name), serial), this.wlsFormatter().msgDataSourceShrinkSuccess(name));
    }
    
}
