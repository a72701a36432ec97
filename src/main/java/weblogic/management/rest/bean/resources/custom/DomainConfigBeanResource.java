/*
 * Root resource for the domain configuration tree; its root bean is the domain configuration bean
 * that TreeUtils returns for the current request.
 */
package weblogic.management.rest.bean.resources.custom;

import weblogic.management.rest.lib.bean.resources.RootBeanResource;
import weblogic.management.rest.lib.bean.utils.TreeUtils;

public class DomainConfigBeanResource extends RootBeanResource {
    @Override protected Object getRootBean() throws Exception {
	return TreeUtils.getDomainConfigBean(getRequest());
    }
}
