package weblogic.management.rest.bean.resources.custom;

import weblogic.management.rest.bean.utils.custom.JMXUtils;
import weblogic.management.rest.lib.bean.resources.RootBeanResource;
import weblogic.management.rest.lib.bean.utils.TreeUtils;

public class DomainRuntimeBeanResource extends RootBeanResource {
    // first verify that we have a JMX conection before processing the request
    @Override protected Object getRootBean() throws Exception {
	JMXUtils.startJMX(getRequest());
	return TreeUtils.getDomainRuntimeBean(getRequest());
    }
}
