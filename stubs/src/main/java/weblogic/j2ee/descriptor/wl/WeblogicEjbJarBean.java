// Stand-in for the host application server: WeblogicEjbJarBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface WeblogicEjbJarBean extends DescriptorBean {
  MessageDestinationDescriptorBean[] getMessageDestinationDescriptors();

  WeblogicEnterpriseBeanBean[] getWeblogicEnterpriseBeans();
}
