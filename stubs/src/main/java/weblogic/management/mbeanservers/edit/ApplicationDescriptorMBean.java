// Stand-in for the host application server: ApplicationDescriptorMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

import weblogic.j2ee.descriptor.wl.WeblogicApplicationBean;

public interface ApplicationDescriptorMBean extends DescriptorMBean {
  WeblogicApplicationBean getWeblogicApplicationDescriptor();
}
