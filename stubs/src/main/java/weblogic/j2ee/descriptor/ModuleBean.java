// Stand-in for the host application server: ModuleBean, the descriptor bean of one <module> of application.xml.
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface ModuleBean extends DescriptorBean {
  WebBean getWeb();

  String getEjb();

  String getConnector();

  String getJava();

  String getAltDd();
}
