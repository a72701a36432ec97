// Stand-in for the host application server: WeblogicEjbJarBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface WeblogicEjbJarBean {
  MessageDestinationDescriptorBean[] getMessageDestinationDescriptors();

  WeblogicEnterpriseBeanBean[] getWeblogicEnterpriseBeans();
}
