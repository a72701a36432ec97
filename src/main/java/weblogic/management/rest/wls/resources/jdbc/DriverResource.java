/*
 * Serves one driver of one database vendor, both picked from path parameters. OPTIONS returns the
 * template attributes for that driver, and POST turns attributes sent in the request body into a
 * database connection description. Both methods pass the request and the two names to
 * DatabaseDriverUtils, wrap its result in a typed model, and raise the notFound exception, naming
 * the driver, when that model is null.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.Consumes;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.DatabaseConnection;
import weblogic.management.rest.wls.model.DatabaseDriverAttributes;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.DatabaseDriverUtils;

public class DriverResource extends BaseResource {
    
    @OPTIONS
    @Produces("application/json")
    public RestModelResponseBody<DatabaseDriverAttributes> getTemplateDriverAttributes(@PathParam("vendor") String vendorName, @PathParam("driver") String driverName) throws Exception {
        DatabaseDriverAttributes model = this.getTypedModel(DatabaseDriverAttributes.class, DatabaseDriverUtils.getTemplateDriverAttributes(this.getRequest(), vendorName, driverName));
        if (model == null) {
            throw notFound(this.formatter().msgNotFound(driverName));
        }
        return restModelResponseBody(DatabaseDriverAttributes.class, null, model);
    }
    
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public RestModelResponseBody<DatabaseConnection> getConnectionFromDriverAttributes(@PathParam("vendor") String vendorName, @PathParam("driver") String driverName, DatabaseDriverAttributes attrs) throws Exception {
        // The posted attributes are turned back into their JSON form with getJsonModel before the
        // utility builds the connection from them, so the utility never sees the typed model.
        DatabaseConnection model = this.getTypedModel(DatabaseConnection.class, DatabaseDriverUtils.getConnectionFromDriverAttributes(this.getRequest(), vendorName, driverName, this.getJsonModel(attrs)));
        if (model == null) {
            throw notFound(this.formatter().msgNotFound(driverName));
        }
        return restModelResponseBody(DatabaseConnection.class, null, model);
    }

}
