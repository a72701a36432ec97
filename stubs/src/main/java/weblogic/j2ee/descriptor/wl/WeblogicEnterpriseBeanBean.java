// Stand-in for the host application server: WeblogicEnterpriseBeanBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface WeblogicEnterpriseBeanBean {
  String getEjbName();

  String getId();

  MessageDrivenDescriptorBean getMessageDrivenDescriptor();

  ResourceDescriptionBean[] getResourceDescriptions();

  ResourceEnvDescriptionBean[] getResourceEnvDescriptions();

  boolean isMessageDrivenDescriptorSet();
}
