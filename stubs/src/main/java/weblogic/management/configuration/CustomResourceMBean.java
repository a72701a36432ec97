// Stand-in for the host application server: CustomResourceMBean, a system resource whose descriptor
// bean and resource classes are named by the client; the descriptor is the contained "customResource".
package weblogic.management.configuration;

import weblogic.descriptor.DescriptorBean;

public interface CustomResourceMBean extends SystemResourceMBean {
  /** The class implementing the resource, as given at creation. */
  String getResourceClass();

  /** The descriptor bean interface, as given at creation. */
  String getDescriptorBeanClass();

  /** The resource's descriptor (implements the descriptor bean interface when it can be loaded). */
  DescriptorBean getCustomResource();
}
