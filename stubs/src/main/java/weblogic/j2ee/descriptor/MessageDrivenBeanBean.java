// Stand-in for the host application server: MessageDrivenBeanBean, the descriptor bean of one <message-driven> of ejb-jar.xml.
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface MessageDrivenBeanBean extends DescriptorBean {
  String getEjbName();

  String getEjbClass();

  String getMessagingType();

  String getMessageDestinationLink();

  DataSourceBean[] getDataSources();
}
