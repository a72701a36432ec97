// Stand-in for the host application server: ResourceDescriptionBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface ResourceDescriptionBean extends DescriptorBean {
  String getId();

  String getJNDIName();

  String getResRefName();

  void setJNDIName(String name);
}
