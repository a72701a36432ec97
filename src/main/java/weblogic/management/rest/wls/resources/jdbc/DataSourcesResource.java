/*
 * Serves the collection of JDBC data sources. A GET lists every data source from DataSourceUtils,
 * narrowed by optional field filters, and adds any failure for a single source to the body instead
 * of aborting the list. An OPTIONS request returns a filled-in template for a new data source, and
 * a POST creates one from a JSON model. The "vendors", "test" and "id/{datasource}" paths hand off
 * to sub-resources. The last of these binds the name that DataSourceResource reads.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestCollectionResponseBody;
import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.wls.model.DataSource;
import weblogic.management.rest.wls.model.JdbcConnectionPoolParams;
import weblogic.management.rest.wls.model.JdbcDataSourceParams;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.DataSourceUtils;

/**
 * The REST resource for the JDBC data sources. Supports GET (list of data sources), OPTIONS (template for a new
 * data source) and POST (create a new data source).
 */
public class DataSourcesResource extends BaseResource {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public RestCollectionResponseBody<DataSource> getDatasources(@QueryParam("__includeFields") String include,
                                                                 @QueryParam("__excludeFields") String exclude) throws Exception {
        // Links to the vendors and test sub-resources are added before any items.
        RestCollectionResponseBody<DataSource> rb = restCollectionResponseBody(DataSource.class, "items.name", getParentUri());
        addResourceLink(rb, "vendors");
        addResourceLink(rb, "test");
        // getFilter combines __includeFields and __excludeFields, and either one may be absent.
        for (WorkResult<String, JSONObject> result : DataSourceUtils.getDataSources(getRequest(), getFilter(include, exclude))) {
            if (result.succeeded()) {
                DataSource model = getTypedModel(DataSource.class, result.getResult());
                // Each item is keyed by the model's own name.
                rb.addItem(model, model.getName());
            } else {
                // One failed result does not stop the listing. Its failure is reported alongside
                // the items that did load.
                rb.addFailure(result.getFailure());
            }
        }
        return rb;
    }

    @OPTIONS
    @Produces(MediaType.APPLICATION_JSON)
    public RestModelResponseBody<DataSource> getTemplateDataSource() throws Exception {
        // Starts from the generic model template and sets a name that DataSourceUtils reports as
        // unique.
        DataSource template = MBeanUtils.fetchTemplate(getRequest(), DataSource.class);
        template.setName(DataSourceUtils.getUniqueDataSourceName(getRequest()));
        JdbcDataSourceParams dsParams = template.getJdbcDataSourceParams();
        // Each enumerated setting is read from the template, passed through its DataSourceUtils
        // helper and written back.
        dsParams.setScope(DataSourceUtils.getScope(dsParams.getScope()));
        dsParams.setAlgorithmType(DataSourceUtils.getAlgorithmType(dsParams.getAlgorithmType()));
        dsParams.setGlobalTransactionsProtocol(DataSourceUtils.getGlobalTransactionsProtocol(dsParams.getGlobalTransactionsProtocol()));
        JdbcConnectionPoolParams cpParams = template.getJdbcConnectionPoolParams();
        cpParams.setStatementCacheType(DataSourceUtils.getStatementCacheType(cpParams.getStatementCacheType()));
        // These four pool fields are set to empty strings whatever the template held.
        cpParams.setDriverInterceptor("");
        cpParams.setConnectionLabelingCallback("");
        cpParams.setFatalErrorCodes("");
        cpParams.setInitSql("");
        // No parent URI is given for the template.
        return restModelResponseBody(DataSource.class, null, template);
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response createDataSource(DataSource model) throws Exception {
        // The name from the posted model is what created() receives for the new resource.
        return created(DataSourceUtils.createDataSource(getRequest(), getJsonModel(model)), model.getName());
    }

    @Path("vendors")
    public VendorsResource getVendorsResource() throws Exception {
        return getSubResource(VendorsResource.class);
    }

    @Path("test")
    public TestDatabaseConnectionResource getTestDatabaseConnectionResource() throws Exception {
        return getSubResource(TestDatabaseConnectionResource.class);
    }

    /**
     * The {datasource} segment supplies the path parameter that DataSourceResource and its action
     * sub-resources read.
     */
    @Path("id/{datasource}")
    public DataSourceResource getDataSourceResource() throws Exception {
        return getSubResource(DataSourceResource.class);
    }
}
