// Stand-in for the host application server: WeblogicModuleBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface WeblogicModuleBean extends DescriptorBean {
  String getPath();

  String getType();

  String getName();
}
