/*
 * Groups a servlet's name, module and context path with its metrics: one aggregate ServletMetrics
 * and a list of ServletMetrics entries, each of which carries a server name.
 */
package weblogic.management.rest.wls.model;

import java.util.List;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.ReadOnly;

/**
 * Instances of this interface represent a RestModel containing the aggregated runtime 
 * metrics of a servlet instance.
 *
 */
 
public interface Servlet extends RestModel {

    @ReadOnly
    public String getServletName();
    public void setServletName(String value);

    @ReadOnly
    public String getModuleName();
    public void setModuleName(String value);

    @ReadOnly
    public String getContextPath();
    public void setContextPath(String value);

    /**
     * The aggregate and the list entries share the ServletMetrics type. This interface does not
     * relate the aggregate to the list.
     */
    @ReadOnly
    public ServletMetrics getAggregateMetrics();
    public void setAggregateMetrics(ServletMetrics value);

    @ReadOnly
    public List<ServletMetrics> getServletMetrics();
    public void setServletMetrics(List<ServletMetrics> value);
}
