/*
 * Base for workers that turn one named descriptor bean into JSON. Each constructor passes the
 * request and the bean's name to Worker, then stores the bean and at most one rendering option.
 * Subclasses read these back through the protected getters.
 */
package weblogic.management.rest.utils;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.JsonFilter;

import weblogic.j2ee.descriptor.wl.NamedEntityBean;

/**
 * Fetch DescriptorBean as JSON
 */
public abstract class FetchDescriptorBeanAsJsonWorker<DescriptorBean extends NamedEntityBean> extends Worker<String, JSONObject> {

    private JsonFilter filter;
    private boolean fullFormat;
    private DescriptorBean bean;

    /**
     * The bean's name is read before anything is stored, so a null bean fails here with
     * NullPointerException. In this form fullFormat stays false and filter stays null.
     */
    protected FetchDescriptorBeanAsJsonWorker(HttpServletRequest request, DescriptorBean bean) {
        super(request, bean.getName());
        this.bean = bean;
    }

    protected FetchDescriptorBeanAsJsonWorker(HttpServletRequest request, DescriptorBean bean, boolean fullFormat) {
        super(request, bean.getName());
        this.bean = bean;
        this.fullFormat = fullFormat;
    }

    protected FetchDescriptorBeanAsJsonWorker(HttpServletRequest request, DescriptorBean bean, JsonFilter filter) {
        super(request, bean.getName());
        this.bean = bean;
        this.filter = filter;
    }

    protected DescriptorBean getBean() {
        return this.bean;
    }

    protected boolean fullFormat() {
        return this.fullFormat;
    }

    protected JsonFilter filter() {
        return this.filter;
    }
}
