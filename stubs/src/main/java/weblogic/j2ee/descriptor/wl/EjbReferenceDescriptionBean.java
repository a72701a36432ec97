// Stand-in for the host application server: EjbReferenceDescriptionBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface EjbReferenceDescriptionBean extends DescriptorBean {
  String getEjbRefName();

  String getId();

  String getJNDIName();

  void setJNDIName(String name);
}
