// Stand-in for the host application server: MessageDestinationDescriptorBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface MessageDestinationDescriptorBean {
  String getDestinationJNDIName();

  String getId();

  String getMessageDestinationName();

  void setDestinationJNDIName(String name);
}
