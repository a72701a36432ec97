/*
 * Action metadata for deployment progress object operations. Each method is registered with a flag
 * that is true when its Java return type is DeploymentProgressObjectMBean or a subtype.
 */
package weblogic.management.rest.bean.resources.custom;

import org.glassfish.admin.rest.model.MethodInfo;

import weblogic.management.rest.lib.bean.resources.BeanActionResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MethodType;
import weblogic.management.runtime.DeploymentProgressObjectMBean;

public class DeploymentProgressObjectOperationResourceMetaData extends BeanActionResourceMetaData {

    @Override
    protected MethodInfo addMethod(MethodType mt) throws Exception {
        // methods returning a DeploymentProgressObjectMBean are wrapped as an AsyncJob
        boolean dopro = DeploymentProgressObjectMBean.class.isAssignableFrom(mt.getMethodDescriptor().getMethod().getReturnType());
        return addMethod(mt, dopro);
    }
}
