/*
 * getVendor fetches one vendor from DatabaseDriverUtils by the path name and raises the notFound
 * exception when the typed model is null. It then adds a link for each of the vendor's drivers
 * under drivers/id/<name>, and getDriverResource serves those paths with DriverResource. The
 * response's parent is the collection URI.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.DatabaseDriver;
import weblogic.management.rest.wls.model.DatabaseVendor;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.DatabaseDriverUtils;

/**
 * <p>
 * Endpoint for accessing a database vendor.
 * </p>
 *
 */
public class VendorResource extends BaseResource {
    
    @GET
    @Produces("application/json")
    public RestModelResponseBody<DatabaseVendor> getVendor(@PathParam("vendor") String name) throws Exception {
        DatabaseVendor model = this.getTypedModel(DatabaseVendor.class, DatabaseDriverUtils.getVendor(this.getRequest(), name));
        if (model == null) {
            throw notFound(this.formatter().msgNotFound(name));
        }
        RestModelResponseBody<DatabaseVendor> rb = restModelResponseBody(DatabaseVendor.class, this.getCollectionChildParentUri(), model);
        // Each link is keyed item.drivers.name plus the driver's name, so that name must match the
        // {driver} segment that DriverResource reads. The loop requires getDrivers to return a
        // non-null collection.
        for (DatabaseDriver driver : model.getDrivers()) {
            rb.addResourceLink("item.drivers.name", driver.getName(), this.getSubUri("drivers", "id", driver.getName()));
        }
        return rb;
    }
    
    @Path("drivers/id/{driver}")
    public DriverResource getDriverResource() throws Exception {
        return this.getSubResource(DriverResource.class);
    }
    
}
