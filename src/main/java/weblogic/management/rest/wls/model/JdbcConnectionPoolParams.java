/*
 * Describes the connection pool settings of a JDBC data source as a RestModel whose properties
 * follow the bean named in @DefaultBeanReference. Each get/set pair forms one property, and each
 * property is an int, a boolean or a string, with no defaults declared here. Four string
 * properties carry @NotNull. One string property has a fixed list of legal values. One property is
 * tied to a bean attribute whose name differs in case from the property name.
 */
package weblogic.management.rest.wls.model;

import javax.validation.constraints.NotNull;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.AttributeReference;
import org.glassfish.admin.rest.composite.metadata.DefaultBeanReference;
import org.glassfish.admin.rest.composite.metadata.LegalValues;

/**
 * The attributes of the RestModel interface represent the Java Beans properties of the
 * weblogic.j2ee.descriptor.wl.JDBCConnectionPoolParamsBean.
 */

@DefaultBeanReference(bean = "weblogic.j2ee.descriptor.wl.JDBCConnectionPoolParamsBean")
public interface JdbcConnectionPoolParams extends RestModel {

    /**
     * This interface declares no bounds on the capacity ints and no relation between initial, min
     * and max capacity.
     */
    public int getInitialCapacity();
    public void setInitialCapacity(int value);

    public int getMaxCapacity();
    public void setMaxCapacity(int value);

    public int getMinCapacity();
    public void setMinCapacity(int value);

    /**
     * Properties ending in Seconds hold a count of seconds as a plain int with no declared range.
     */
    public int getShrinkFrequencySeconds();
    public void setShrinkFrequencySeconds(int value);
      
    public int getHighestNumWaiters();
    public void setHighestNumWaiters(int value);

    public int getConnectionCreationRetryFrequencySeconds();
    public void setConnectionCreationRetryFrequencySeconds(int value);

    public int getConnectionReserveTimeoutSeconds();
    public void setConnectionReserveTimeoutSeconds(int value);

    public int getTestFrequencySeconds();
    public void setTestFrequencySeconds(int value);

    /**
     * Boolean properties use get, not is, as the read accessor, like every other pair here.
     */
    public boolean getTestConnectionsOnReserve();
    public void setTestConnectionsOnReserve(boolean value);

    public int getProfileHarvestFrequencySeconds();
    public void setProfileHarvestFrequencySeconds(int value);
 
    public boolean getIgnoreInUseConnectionsEnabled();
    public void setIgnoreInUseConnectionsEnabled(boolean value);

    public int getInactiveConnectionTimeoutSeconds();
    public void setInactiveConnectionTimeoutSeconds(int value);

    public String getTestTableName();
    public void setTestTableName(String value);

    public int getLoginDelaySeconds();
    public void setLoginDelaySeconds(int value);

    @NotNull
    public String getInitSql();
    public void setInitSql(String value);

    public int getStatementCacheSize();
    public void setStatementCacheSize(int value);

    /**
     * Only these two strings are legal cache types. They are written as lower-case words with
     * spaces, so a client must send exactly that text, for example "least recently used".
     */
    @LegalValues(values = {"least recently used",
        "fixed"})
    public String getStatementCacheType();
    public void setStatementCacheType(String value);

    public boolean getRemoveInfectedConnections();
    public void setRemoveInfectedConnections(boolean value);

    public int getSecondsToTrustAnIdlePoolConnection();
    public void setSecondsToTrustAnIdlePoolConnection(int value);

    public int getStatementTimeout();
    public void setStatementTimeout(int value);

    public int getProfileType();
    public void setProfileType(int value);

    /**
     * Ties the property JdbcXaDebugLevel to the bean attribute JDBCXADebugLevel, since their
     * capitalisation differs and the names alone would not match.
     */
    @AttributeReference(attribute="JDBCXADebugLevel")
    public int getJdbcXaDebugLevel();
    public void setJdbcXaDebugLevel(int value);

    public boolean getCredentialMappingEnabled();
    public void setCredentialMappingEnabled(boolean value);

    @NotNull
    public String getDriverInterceptor();
    public void setDriverInterceptor(String value);

    public boolean getPinnedToThread();
    public void setPinnedToThread(boolean value);

    public boolean getIdentityBasedConnectionPoolingEnabled();
    public void setIdentityBasedConnectionPoolingEnabled(boolean value);

    public boolean getWrapTypes();
    public void setWrapTypes(boolean value);

    @NotNull
    public String getFatalErrorCodes();
    public void setFatalErrorCodes(String value);

    @NotNull
    public String getConnectionLabelingCallback();
    public void setConnectionLabelingCallback(String value);

    public int getConnectionHarvestMaxCount();
    public void setConnectionHarvestMaxCount(int value);

    public int getConnectionHarvestTriggerCount();
    public void setConnectionHarvestTriggerCount(int value);

    public int getCountOfTestFailuresTillFlush();
    public void setCountOfTestFailuresTillFlush(int value);

    public int getCountOfRefreshFailuresTillDisable();
    public void setCountOfRefreshFailuresTillDisable(int value);

    public boolean getWrapJdbc();
    public void setWrapJdbc(boolean value);
}
