// Stand-in for the host application server: MessageDestinationDescriptorBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface MessageDestinationDescriptorBean extends DescriptorBean {
  String getDestinationJNDIName();

  String getId();

  String getMessageDestinationName();

  void setDestinationJNDIName(String name);
}
