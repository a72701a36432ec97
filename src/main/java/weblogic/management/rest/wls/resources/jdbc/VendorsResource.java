/*
 * getDatabaseDrivers builds a filter from the __includeFields and __excludeFields query values and
 * fetches vendor JSON objects from DatabaseDriverUtils. It adds each one to the collection as a
 * typed item keyed by its name. getVendorResource hands id/<vendor> paths on to VendorResource.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;

import weblogic.management.rest.wls.model.DatabaseVendor;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.DatabaseDriverUtils;

/**
 * <p>
 * Endpoint for accessing the collection of database vendors.
 * </p>
 *
 */
public class VendorsResource extends BaseResource {

	@GET
	@Produces("application/json")
	public RestCollectionResponseBody<DatabaseVendor> getDatabaseDrivers(@QueryParam("__includeFields") String include,
			@QueryParam("__excludeFields") String exclude) throws Exception {
		RestCollectionResponseBody<DatabaseVendor> rb = restCollectionResponseBody(DatabaseVendor.class, "items.name",
				this.getParentUri());
		// Items are converted and added in the order the utility returns them. When it returns
		// nothing, the collection built above is returned empty.
		for (JSONObject item : DatabaseDriverUtils.getVendors(this.getRequest(), getFilter(include, exclude))) {
			DatabaseVendor model = this.getTypedModel(DatabaseVendor.class, item);
			rb.addItem(model, model.getName());
		}
		return rb;
	}

	@Path("id/{vendor}")
	public VendorResource getVendorResource() throws Exception {
		return this.getSubResource(VendorResource.class);
	}

}
