// Stand-in for the host application server: WeblogicWebAppBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface WeblogicWebAppBean extends DescriptorBean {
  EjbReferenceDescriptionBean[] getEjbReferenceDescriptions();

  MessageDestinationDescriptorBean[] getMessageDestinationDescriptors();

  ResourceDescriptionBean[] getResourceDescriptions();

  ResourceEnvDescriptionBean[] getResourceEnvDescriptions();

  String[] getContextRoots();
}
