// Stand-in for the host application server: MBeanTypeService, the type metadata service of the edit
// MBean server: per bean interface name, a ModelMBeanInfo whose attribute descriptors carry a
// "defaultValue" field where a new bean of the type has a value.
package weblogic.management.mbeanservers;

import javax.management.modelmbean.ModelMBeanInfo;

public interface MBeanTypeService {
  String OBJECT_NAME = "com.bea:Name=MBeanTypeService,Type=weblogic.management.mbeanservers.MBeanTypeService";

  /** The metadata of the bean interface with this fully qualified name; null for an unknown name. */
  ModelMBeanInfo getMBeanInfo(String name);
}
