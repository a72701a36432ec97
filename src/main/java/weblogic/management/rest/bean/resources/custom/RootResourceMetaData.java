/*
 * Provides the metadata base for root bean resources. A subclass supplies the bean type name. init
 * resolves that type through BeanType for the request before base initialization, and beanTree
 * reuses the resource path as the tree name.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.servlet.http.HttpServletRequest;

import weblogic.management.rest.lib.bean.resources.BeanResourceMetaData;
import weblogic.management.rest.lib.bean.resources.ResourceMetaData;
import weblogic.management.rest.lib.bean.utils.BeanType;

/**
 * Resource meta data base class for known root types (e.g. DomainRuntime, DomainConfig).
 *
 */
public abstract class RootResourceMetaData extends BeanResourceMetaData {

  /**
   * Must be a fully qualified bean interface name, for example
   * weblogic.management.configuration.DomainMBean as returned by ServerConfigResourceMetaData.
   */
  protected abstract String beanTypeName() throws Exception;

  @Override
  public void init(ResourceMetaData parent, HttpServletRequest request) throws Exception {
    super.init(parent, BeanType.getBeanType(request, beanTypeName()), request);
  }

  @Override
  protected String beanTree() throws Exception {
    return path();
  }

}
