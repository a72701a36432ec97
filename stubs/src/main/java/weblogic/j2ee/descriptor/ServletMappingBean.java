// Stand-in for the host application server: ServletMappingBean, the descriptor bean of one <servlet-mapping> of web.xml.
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface ServletMappingBean extends DescriptorBean {
  String getServletName();

  String[] getUrlPatterns();
}
