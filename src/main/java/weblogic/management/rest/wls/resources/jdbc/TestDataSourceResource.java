/*
 * Offers a POST that tests the named data source. getDataSource resolves the path name,
 * DataSourceOperationUtils.test runs with the __serial query flag (false when omitted), and
 * getOperationResponse merges the result with the test success message.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.DataSourceOperationUtils;

public class TestDataSourceResource extends DataSourceOperationResource {

    @POST
    @Produces("application/json")
    public Response testDataSource(@PathParam("datasource") String name, @QueryParam("__serial") @DefaultValue("false") boolean serial) throws Exception {
        return getOperationResponse(name, DataSourceOperationUtils.test(this.getRequest(), this.getDataSource(name), serial), this.wlsFormatter().msgDataSourceTestSuccess(name));
    }
    
}
