/*
 * Models a JDBC data source's general parameters as a RestModel tied to the bean named in
 * @DefaultBeanReference. Three string properties accept only the words listed with them. The JNDI
 * names are a list of strings matched to a bean attribute by an explicit name.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.AttributeReference;
import org.glassfish.admin.rest.composite.metadata.DefaultBeanReference;
import org.glassfish.admin.rest.composite.metadata.LegalValues;

/**
 *
 * The attributes of the RestModel interface represent the Java Beans properties of the
 * weblogic.j2ee.descriptor.wl.JDBCDataSourceParamsBean.
 *
 */
 
@DefaultBeanReference(bean = "weblogic.j2ee.descriptor.wl.JDBCDataSourceParamsBean")
public interface JdbcDataSourceParams extends RestModel {

    /**
     * Maps the property JndiNames to the bean attribute JNDINames, because the two names differ in
     * case.
     */
    @AttributeReference(attribute="JNDINames")
    public List<String> getJndiNames();
    public void setJndiNames(List<String> value);

    /**
     * Scope is either "global" or "application".
     */
    @LegalValues(values = {"global",
        "application"})
    public String getScope();
    public void setScope(String value);

    public boolean getRowPrefetch();
    public void setRowPrefetch(boolean value);

    public int getRowPrefetchSize();
    public void setRowPrefetchSize(int value);

    public int getStreamChunkSize();
    public void setStreamChunkSize(int value);

    @LegalValues(values = {"load balancing",
        "failover"})
    public String getAlgorithmType();
    public void setAlgorithmType(String value);

    public String getDataSourceList();
    public void setDataSourceList(String value);

    public String getConnectionPoolFailoverCallbackHandler();
    public void setConnectionPoolFailoverCallbackHandler(String value);

    public boolean getFailoverRequestIfBusy();
    public void setFailoverRequestIfBusy(boolean value);

    /**
     * Five protocols are legal, "none" among them. Like the other legal values here, each is
     * written in lower-case words separated by spaces.
     */
    @LegalValues(values = {"two phase commit",
        "logging last resource",
        "emulate two phase commit",
        "one phase commit",
        "none"})
    public String getGlobalTransactionsProtocol();
    public void setGlobalTransactionsProtocol(String value);

    public boolean getKeepConnAfterLocalTx();
    public void setKeepConnAfterLocalTx(boolean value);

    public boolean getKeepConnAfterGlobalTx();
    public void setKeepConnAfterGlobalTx(boolean value);
}
