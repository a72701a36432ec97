/*
 * Base for workers that render one WebLogic MBean as a JSONObject, with the same shape as the
 * descriptor-bean worker. The MBean's name goes to Worker, and the MBean is kept with either a
 * full-format flag or a JSON filter for subclasses to use.
 */
package weblogic.management.rest.utils;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.management.WebLogicMBean;

/**
 * Fetch MBean as JSON
 */
public abstract class FetchMBeanAsJsonWorker<MBean extends WebLogicMBean> extends Worker<String, JSONObject> {

    private MBean mbean;
    private JsonFilter filter;
    private boolean fullFormat;

    /**
     * Each instance sets at most one option; the other keeps its default of false or null.
     */
    protected FetchMBeanAsJsonWorker(HttpServletRequest request, MBean mbean) {
        super(request, mbean.getName());
        this.mbean = mbean;
    }

    protected FetchMBeanAsJsonWorker(HttpServletRequest request, MBean mbean, boolean fullFormat) {
        super(request, mbean.getName());
        this.mbean = mbean;
        this.fullFormat = fullFormat;
    }

    protected FetchMBeanAsJsonWorker(HttpServletRequest request, MBean mbean, JsonFilter filter) {
        super(request, mbean.getName());
        this.mbean = mbean;
        this.filter = filter;
    }

    protected MBean getMBean() {
        return mbean;
    }

    protected boolean fullFormat() {
        return fullFormat;
    }

    protected JsonFilter filter() {
        return filter;
    }
}
