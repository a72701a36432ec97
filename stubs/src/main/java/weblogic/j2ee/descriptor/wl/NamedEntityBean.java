// Stand-in for the host application server: NamedEntityBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

import weblogic.descriptor.DescriptorBean;

public interface NamedEntityBean extends DescriptorBean {
  String getName();
}
