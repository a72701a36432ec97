/*
 * Describes a JDBC data source: its name, three groups of JDBC parameters, its target names, and
 * metrics in aggregate and as a list.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.Immutable;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Model for a JDBC Data Source
 */
public interface DataSource extends RestModel {

    @Immutable
    @NotNull
    String getName();

    void setName(String name);

    @ReadOnly
    JdbcDataSourceParams getJdbcDataSourceParams();

    void setJdbcDataSourceParams(JdbcDataSourceParams jdbcDataSourceParams);

    @ReadOnly
    JdbcConnectionPoolParams getJdbcConnectionPoolParams();

    void setJdbcConnectionPoolParams(JdbcConnectionPoolParams jdbcConnectionPoolParams);

    @ReadOnly
    JdbcDriverParams getJdbcDriverParams();

    void setJdbcDriverParams(JdbcDriverParams jdbcDriverParams);

    /**
     * The aggregate metrics use the same DataSourceMetrics shape as each entry of the list below.
     */
    @ReadOnly
    DataSourceMetrics getAggregateMetrics();

    void setAggregateMetrics(DataSourceMetrics aggregateMetrics);

    @ReadOnly
    List<DataSourceMetrics> getDataSourceMetrics();

    void setDataSourceMetrics(List<DataSourceMetrics> dataSourceMetrics);

    @ReadOnly
    List<String> getTargets();

    void setTargets(List<String> targets);
}
