// Stand-in for the host application server: EnterpriseBeansBean, the descriptor bean of the <enterprise-beans> element of ejb-jar.xml.
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface EnterpriseBeansBean extends DescriptorBean {
  SessionBeanBean[] getSessions();

  EntityBeanBean[] getEntities();

  MessageDrivenBeanBean[] getMessageDrivens();
}
