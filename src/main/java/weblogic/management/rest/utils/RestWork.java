/*
 * Base for commonj Work units that carry an HTTP request and a class loader. A subclass fills both
 * through one of the init methods. setThreadContext then installs that loader as the current
 * thread's context class loader.
 */
package weblogic.management.rest.utils;

import commonj.work.Work;

import javax.servlet.http.HttpServletRequest;

public abstract class RestWork implements Work {

    /**
     * The request that is processed within this Work
     */
    protected HttpServletRequest request = null;
    
    /**
     * The class loader to use for this Work
     */
    protected ClassLoader classLoader = null;
    
    /**
     * Captures the calling thread's context loader, so work that later runs on another thread can
     * resolve classes as the caller did.
     */
    protected void init(HttpServletRequest request) {
        this.request = request;
        this.classLoader = Thread.currentThread().getContextClassLoader();
    }
    
    protected void init(HttpServletRequest request, ClassLoader classLoader) {
        this.request = request;
        this.classLoader = classLoader;
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }
    
    public ClassLoader getClassLoader() {
        return this.classLoader;
    }

    public boolean isDaemon() {
        return false;
    }

    public void release() {
    }
    
    protected void setThreadContext() {
        Thread.currentThread().setContextClassLoader(getClassLoader());
    }
}
