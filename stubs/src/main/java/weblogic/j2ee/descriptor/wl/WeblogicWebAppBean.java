// Stand-in for the host application server: WeblogicWebAppBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface WeblogicWebAppBean {
  EjbReferenceDescriptionBean[] getEjbReferenceDescriptions();

  MessageDestinationDescriptorBean[] getMessageDestinationDescriptors();

  ResourceDescriptionBean[] getResourceDescriptions();

  ResourceEnvDescriptionBean[] getResourceEnvDescriptions();
}
