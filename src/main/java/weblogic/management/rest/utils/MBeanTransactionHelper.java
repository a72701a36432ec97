/*
 * Binds TransactionHelper to the JMX configuration manager. It also calls
 * MBeanUtils.clearDomainMBean for the request before handing begin, abort or commit to the
 * superclass.
 */
package weblogic.management.rest.utils;

import javax.servlet.http.HttpServletRequest;

import weblogic.management.rest.lib.utils.TransactionHelper;

/**
 * MBean oriented TransactionHelper.
 */
public class MBeanTransactionHelper extends TransactionHelper {
        
    /**
     * The wrapper is built as an argument, so its configuration manager lookup runs before the
     * superclass constructor sees the request.
     */
    public MBeanTransactionHelper(HttpServletRequest request) throws Exception {
        super(new JMXConfigurationManagerWrapper(request), request);
    }

    public void beginConfigurationTransaction() throws Exception {
        clearDomainMBean();
        super.beginConfigurationTransaction();
    }

    public void abortConfigurationTransaction() throws Exception {
        clearDomainMBean();
        super.abortConfigurationTransaction();
    }
    
    public void commitConfigurationTransaction() throws Exception {
        clearDomainMBean();
        super.commitConfigurationTransaction();
    }
    
    private void clearDomainMBean() {
        MBeanUtils.clearDomainMBean(getRequest());
    }
}
