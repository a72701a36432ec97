// Stand-in for the host application server: EJBDescriptorMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

import weblogic.j2ee.descriptor.wl.WeblogicEjbJarBean;

public interface EJBDescriptorMBean extends DescriptorMBean {
  WeblogicEjbJarBean getWeblogicEJBDescriptor();
}
