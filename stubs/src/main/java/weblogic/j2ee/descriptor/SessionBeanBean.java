// Stand-in for the host application server: SessionBeanBean, the descriptor bean of one <session> of ejb-jar.xml.
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface SessionBeanBean extends DescriptorBean {
  String getEjbName();

  String getEjbClass();

  String getSessionType();

  DataSourceBean[] getDataSources();
}
