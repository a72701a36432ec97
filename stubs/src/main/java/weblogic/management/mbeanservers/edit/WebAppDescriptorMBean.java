// Stand-in for the host application server: WebAppDescriptorMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

import weblogic.j2ee.descriptor.wl.WeblogicWebAppBean;

public interface WebAppDescriptorMBean extends DescriptorMBean {
  WeblogicWebAppBean getWeblogicWebAppDescriptor();
}
