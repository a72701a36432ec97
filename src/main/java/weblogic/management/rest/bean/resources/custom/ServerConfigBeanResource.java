/*
 * Root resource whose bean is the server configuration bean that TreeUtils returns for the current
 * request.
 */
package weblogic.management.rest.bean.resources.custom;

import weblogic.management.rest.lib.bean.resources.RootBeanResource;
import weblogic.management.rest.lib.bean.utils.TreeUtils;

public class ServerConfigBeanResource extends RootBeanResource {

  @Override
  protected Object getRootBean() throws Exception {
    return TreeUtils.getServerConfigBean(getRequest());
  }

}
