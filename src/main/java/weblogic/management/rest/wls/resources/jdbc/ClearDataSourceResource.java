/*
 * Clears the statement cache of one data source on a POST. The data source bean is looked up by
 * name, DataSourceOperationUtils.clearStatementCache runs with the __serial flag, and
 * getOperationResponse summarizes the results from each server.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import weblogic.management.rest.wls.utils.DataSourceOperationUtils;

/**
 * Clear statement cache for a JDBC data source.
 */
public class ClearDataSourceResource extends DataSourceOperationResource {

    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response clearDataSource(@PathParam("datasource")
                                    String name,
                                    @QueryParam("__serial")
                                    @DefaultValue("false")
                                    boolean serial) throws Exception {
        // getDataSource runs first, as an argument, so an unknown name fails before any clear is
        // attempted. The success text is used only when every server reports success.
        return getOperationResponse(name,
                                    DataSourceOperationUtils.clearStatementCache(getRequest(), getDataSource(name), serial),
                                    wlsFormatter().msgDataSourceClearSuccess(name));
    }
}
