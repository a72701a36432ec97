/*
 * OPTIONS returns a newly created DatabaseConnection, on which allFieldsSet has been called, as a
 * template of what may be posted. POST converts the posted model to JSON, passes it to
 * DataSourceUtils.testConnection and wraps the returned JSON as a DatabaseConnectionStatus. The
 * two methods share no state.
 */
package weblogic.management.rest.wls.resources.jdbc;

import javax.ws.rs.Consumes;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.model.RestModelResponseBody;

import weblogic.management.rest.wls.model.DatabaseConnection;
import weblogic.management.rest.wls.model.DatabaseConnectionStatus;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.DataSourceUtils;

/**
 * <p>
 * Endpoint for testing a database connection described in the request, without referencing an existing data source.
 * </p>
 *
 */
public class TestDatabaseConnectionResource extends BaseResource {
    
    @OPTIONS
    @Produces("application/json")
    public RestModelResponseBody<DatabaseConnection> getTemplateDatabaseConnection() throws Exception {
        DatabaseConnection template = this.newModel(DatabaseConnection.class);
        template.allFieldsSet();
        return restModelResponseBody(DatabaseConnection.class, null, template);
    }

    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public RestModelResponseBody<DatabaseConnectionStatus> testDatabaseConnection(DatabaseConnection connection) throws Exception {
        // Unlike the driver endpoints, this path passes no request object and makes no null check
        // on the status model. Whatever testConnection returns is converted and wrapped unchanged.
        JSONObject connectionJson = getJsonModel(connection);
        JSONObject statusJson = DataSourceUtils.testConnection(connectionJson);
        DatabaseConnectionStatus model = this.getTypedModel(DatabaseConnectionStatus.class, statusJson);
        return restModelResponseBody(DatabaseConnectionStatus.class, null, model);
    }

}
