/*
 * Adapts an ActivationTaskMBean to ActivationTaskWrapper by forwarding waitForTaskCompletion and
 * getError to the wrapped task. The constructor stores the task without checking it.
 */
package weblogic.management.rest.utils;

import weblogic.management.mbeanservers.edit.ActivationTaskMBean;
import weblogic.management.rest.lib.utils.ActivationTaskWrapper;

public class JMXActivationTaskWrapper implements ActivationTaskWrapper {
    
    private ActivationTaskMBean task;
    
    public JMXActivationTaskWrapper(ActivationTaskMBean task) throws Exception {
        this.task = task;  
    }
  
    public void waitForTaskCompletion() throws Exception {
        getTask().waitForTaskCompletion();
    }
    
    public Exception getError() throws Exception {
        return getTask().getError();
    }
    
    private ActivationTaskMBean getTask() {
        return task;
    }
}
