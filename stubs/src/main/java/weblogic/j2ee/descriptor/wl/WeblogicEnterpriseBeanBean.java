// Stand-in for the host application server: WeblogicEnterpriseBeanBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface WeblogicEnterpriseBeanBean extends DescriptorBean {
  String getEjbName();

  String getId();

  MessageDrivenDescriptorBean getMessageDrivenDescriptor();

  ResourceDescriptionBean[] getResourceDescriptions();

  ResourceEnvDescriptionBean[] getResourceEnvDescriptions();

  boolean isMessageDrivenDescriptorSet();
}
