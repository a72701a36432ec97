// Stand-in for the host application server: MBeanTypeService, with the members this project calls.
package weblogic.management.mbeanservers;

import javax.management.modelmbean.ModelMBeanInfo;

public interface MBeanTypeService {
  String OBJECT_NAME = null;

  ModelMBeanInfo getMBeanInfo(String name);
}
