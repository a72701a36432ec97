// Stand-in for the host application server: EntityBeanBean, the descriptor bean of one <entity> of ejb-jar.xml.
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface EntityBeanBean extends DescriptorBean {
  String getEjbName();

  String getEjbClass();
}
