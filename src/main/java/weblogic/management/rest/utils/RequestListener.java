/*
 * Runs for each incoming servlet request and passes that request's server port, server name and
 * local address to MBeanUtils.init. Request teardown does nothing.
 */
package weblogic.management.rest.utils;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/**
 * Listener to track HttpServletRequests for the REST API.
 */
public class RequestListener implements ServletRequestListener {
    public void requestInitialized(ServletRequestEvent ev) {
        ServletRequest request = ev.getServletRequest();
        MBeanUtils.init(request.getServerPort(), request.getServerName(), request.getLocalAddr());
    }
  
    public void requestDestroyed(ServletRequestEvent ev) {
        // no-op
    }
}
