/*
 * Serves one JDBC data source named by the "datasource" path parameter. A GET returns its model
 * with links to eight actions, a POST updates it from a JSON DataSource model, and a DELETE
 * removes it. Each action path hands off to a sub-resource class named after that action. Reads,
 * updates and deletes all go through DataSourceUtils with the current request.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.DataSource;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.DataSourceUtils;

/**
 * A REST resource for a single data source.
 */
public class DataSourceResource extends BaseResource {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public RestModelResponseBody<DataSource> getDataSource(@PathParam("datasource") String name) throws Exception {
        // The raw data is converted into the typed model. A null result means there is no data
        // source by that name.
        DataSource model = getTypedModel(DataSource.class, DataSourceUtils.getDataSource(getRequest(), name));
        if (model == null) {
            throw notFound(formatter().msgNotFound(name));
        }
        RestModelResponseBody<DataSource> rb = restModelResponseBody(DataSource.class, getCollectionChildParentUri(), model);
        // Each link name here matches a @Path method below. Adding an action needs both a link and
        // a sub-resource method.
        addActionResourceLink(rb, "start");
        addActionResourceLink(rb, "shutdown");
        addActionResourceLink(rb, "test");
        addActionResourceLink(rb, "clearStatementCache");
        addActionResourceLink(rb, "reset");
        addActionResourceLink(rb, "shrink");
        addActionResourceLink(rb, "suspend");
        addActionResourceLink(rb, "resume");
        return rb;
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateDataSource(@PathParam("datasource") String name,
                                     DataSource model) throws Exception {
        // The typed model is turned back into JSON for DataSourceUtils. The path name is passed
        // alongside it and also given to updated().
        return updated(DataSourceUtils.updateDataSource(getRequest(), name, getJsonModel(model)), name);
    }

    @DELETE
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteDataSource(@PathParam("datasource") String name) throws Exception {
        // The path name goes both to DataSourceUtils and to deleted(), along with the delete
        // result.
        return deleted(DataSourceUtils.deleteDataSource(getRequest(), name), name);
    }

    /**
     * Sub-resources read the same "datasource" path parameter, so each action works on this data
     * source.
     */
    @Path("start")
    public StartDataSourceResource getStartDataSourceResource() throws Exception {
        return getSubResource(StartDataSourceResource.class);
    }

    @Path("shutdown")
    public ShutdownDataSourceResource getShutdownDataSourceResource() throws Exception {
        return getSubResource(ShutdownDataSourceResource.class);
    }

    @Path("test")
    public TestDataSourceResource getTestDataSourceResource() throws Exception {
        return getSubResource(TestDataSourceResource.class);
    }

    /**
     * The "clearStatementCache" path maps to ClearDataSourceResource, which clears the statement
     * cache.
     */
    @Path("clearStatementCache")
    public ClearDataSourceResource getClearDataSourceResource() throws Exception {
        return getSubResource(ClearDataSourceResource.class);
    }

    @Path("reset")
    public ResetDataSourceResource getResetDataSourceResource() throws Exception {
        return getSubResource(ResetDataSourceResource.class);
    }

    @Path("shrink")
    public ShrinkDataSourceResource getShrinkDataSourceResource() throws Exception {
        return getSubResource(ShrinkDataSourceResource.class);
    }

    @Path("suspend")
    public SuspendDataSourceResource getSuspendDataSourceResource() throws Exception {
        return getSubResource(SuspendDataSourceResource.class);
    }

    @Path("resume")
    public ResumeDataSourceResource getResumeDataSourceResource() throws Exception {
        return getSubResource(ResumeDataSourceResource.class);
    }
}
