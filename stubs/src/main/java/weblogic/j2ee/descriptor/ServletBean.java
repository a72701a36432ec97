// Stand-in for the host application server: ServletBean, the descriptor bean of one <servlet> of web.xml.
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface ServletBean extends DescriptorBean {
  String getServletName();

  String getServletClass();

  String getJspFile();
}
