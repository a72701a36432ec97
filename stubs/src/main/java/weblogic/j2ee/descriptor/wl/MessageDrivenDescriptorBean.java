// Stand-in for the host application server: MessageDrivenDescriptorBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface MessageDrivenDescriptorBean extends DescriptorBean {
  String getConnectionFactoryJNDIName();

  String getDestinationJNDIName();

  String getId();

  String getResourceAdapterJNDIName();

  void setConnectionFactoryJNDIName(String name);

  void setDestinationJNDIName(String name);

  void setResourceAdapterJNDIName(String name);
}
