// Stand-in for the host application server: ResourceEnvDescriptionBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface ResourceEnvDescriptionBean extends DescriptorBean {
  String getId();

  String getJNDIName();

  String getResourceEnvRefName();

  void setJNDIName(String name);
}
