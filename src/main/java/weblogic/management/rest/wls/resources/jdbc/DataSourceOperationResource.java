/*
 * Shared base for data source actions. Subclasses look up the descriptor bean with getDataSource
 * and pass the per-server results of an operation to getOperationResponse, which folds them into
 * one response. A server's entry counts as a failure when its work failed, when it reports an
 * incompatible state, or when it carries test result text. Any failure turns the whole response
 * into a bad request.
 */
package weblogic.management.rest.wls.resources.jdbc;

import java.util.List;

import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.ResponseBody;

import weblogic.j2ee.descriptor.wl.JDBCDataSourceBean;
import weblogic.management.rest.utils.WorkResult;
import weblogic.management.rest.wls.resources.BaseResource;
import weblogic.management.rest.wls.utils.DataSourceOperationUtils;
import weblogic.management.rest.wls.utils.DataSourceUtils;
import weblogic.management.rest.wls.utils.WlsTargetFilter;

/**
 * Base class for data source operations.
 */
public abstract class DataSourceOperationResource extends BaseResource {

    /**
     * Looks the bean up through a WlsTargetFilter. A null lookup becomes a thrown not-found error,
     * so callers never receive null.
     */
    protected JDBCDataSourceBean getDataSource(String name) throws Exception {
        JDBCDataSourceBean dataSourceBean = DataSourceUtils.getJDBCDataSourceBean(getRequest(),
                                                                                  name,
                                                                                  new WlsTargetFilter());
        if (dataSourceBean == null) {
            throw notFound(formatter().msgNotFound(name));
        }
        return dataSourceBean;
    }

    protected Response getOperationResponse(String name,
                                            List<WorkResult<String, DataSourceOperationUtils.OperationResult>> results,
                                            String successMessage) throws Exception {
        ResponseBody rb = responseBody();
        // A null or empty list skips the loop and ends in the runtime-instances-not-found failure
        // below.
        if (results != null && !results.isEmpty()) {
            boolean haveFailure = false;
            for (WorkResult<String, DataSourceOperationUtils.OperationResult> result : results) {
                if (result.succeeded()) {
                    DataSourceOperationUtils.OperationResult opResult = result.getResult();
                    String server = result.getIdentity();
                    // The incompatible-state message carries the data source name and the reported
                    // state, but not the server name.
                    if (opResult.isIncompatibleState()) {
                        haveFailure = true;
                        rb.addFailure(wlsFormatter().msgDataSourceIncompatibleState(name, opResult.getState()));
                    } else {
                        // Non-null test result text is treated as a failed test, and null as a
                        // success.
                        String testResult = opResult.getTestResult();
                        if (testResult != null) {
                            haveFailure = true;
                            rb.addFailure(wlsFormatter().msgDataSourceTestFailed(name, server, opResult.getTestResult()));
                        } else {
                            rb.addSuccess(wlsFormatter().msgDataSourceOperationSuccess(name, server));
                        }
                    }
                } else {
                    haveFailure = true;
                    rb.addFailure(result.getFailure());
                }
            }
            if (haveFailure) {
                // Returns every message collected, including the success lines of servers that did
                // fine.
                return badRequest(rb);
            } else {
                // A fresh body holding only the caller's summary message replaces the per-server
                // success lines. Example: two servers that both report null test results yield one
                // success line, not two.
                return acted(responseBody().addSuccess(successMessage));
            }
        }
        rb.addFailure(wlsFormatter().msgDataSourceRuntimeInstancesNotFound(name));
        return badRequest(rb);
    }
}
