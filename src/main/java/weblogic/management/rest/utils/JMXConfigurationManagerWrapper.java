/*
 * Adapts the edit ConfigurationManagerMBean to ConfigurationManagerWrapper. The constructor looks
 * up the MBean once from the request through MBeanUtils. Every method then forwards to that MBean
 * unchanged. The exceptions are resolve and activate, which wrap the returned ActivationTaskMBean
 * in a JMXActivationTaskWrapper so callers can wait on it and read its error without using JMX
 * types.
 */
package weblogic.management.rest.utils;

import javax.servlet.http.HttpServletRequest;

import weblogic.descriptor.DescriptorBean;
import weblogic.management.mbeanservers.edit.ConfigurationManagerMBean;
import weblogic.management.rest.lib.utils.ActivationTaskWrapper;
import weblogic.management.rest.lib.utils.ConfigurationManagerWrapper;

public class JMXConfigurationManagerWrapper implements ConfigurationManagerWrapper {
    
    /**
     * Package-private, assigned only in the constructor, and read through getCM by every
     * forwarding method.
     */
    ConfigurationManagerMBean cm;
    
    public JMXConfigurationManagerWrapper(HttpServletRequest request) throws Exception {
        // The lookup happens at construction, so a failure to reach the configuration manager
        // surfaces here instead of on the first edit call.
        cm = MBeanUtils.getConfigurationManagerMBean(request);
    }
  
    /**
     * This form leaves exclusivity to the MBean's two-argument overload; the three-argument form
     * passes it explicitly.
     */
    public void startEdit(int waitTimeInMillis, int timeOutInMillis) throws Exception {
        getCM().startEdit(waitTimeInMillis, timeOutInMillis);
    }
    
    public void startEdit(int waitTimeInMillis, int timeOutInMillis, boolean exclusive) throws Exception {
        getCM().startEdit(waitTimeInMillis, timeOutInMillis, exclusive);
    }
    
    public void removeReferencesToBean(DescriptorBean configurationMBean) throws Exception {
        getCM().removeReferencesToBean(configurationMBean);
    }
    
    public boolean haveUnactivatedChanges() throws Exception {
        return getCM().haveUnactivatedChanges();
    }
    
    public void undoUnactivatedChanges() throws Exception {
        getCM().undoUnactivatedChanges();
    }
    
    public void save() throws Exception {
        getCM().save();
    }
    
    public ActivationTaskWrapper resolve(boolean stopOnConflict, long timeout) throws Exception {
        return new JMXActivationTaskWrapper(getCM().resolve(stopOnConflict, timeout));
    }
    
    public ActivationTaskWrapper activate(long timeout) throws Exception {
        return new JMXActivationTaskWrapper(getCM().activate(timeout));
    }
    
    public void stopEdit() throws Exception {
        getCM().stopEdit();
    }
    
    public void cancelEdit() throws Exception {
        getCM().cancelEdit();
    }
    
    public String getCurrentEditor() throws Exception {
        return getCM().getCurrentEditor();
    }
    
    public boolean isCurrentEditorExpired() throws Exception {
        return getCM().isCurrentEditorExpired();
    }
    
    public boolean isCurrentEditorExclusive() throws Exception {
        return getCM().isCurrentEditorExclusive();
    }
    
    public boolean isEditor() throws Exception {
        return getCM().isEditor();
    }

    private ConfigurationManagerMBean getCM() {
        return cm;
    }
}
