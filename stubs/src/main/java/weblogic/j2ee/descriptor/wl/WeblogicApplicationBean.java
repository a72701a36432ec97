// Stand-in for the host application server: WeblogicApplicationBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface WeblogicApplicationBean extends DescriptorBean {
  EjbReferenceDescriptionBean[] getEjbReferenceDescriptions();

  MessageDestinationDescriptorBean[] getMessageDestinationDescriptors();

  WeblogicModuleBean[] getModules();

  ResourceDescriptionBean[] getResourceDescriptions();

  ResourceEnvDescriptionBean[] getResourceEnvDescriptions();
}
