// Stand-in for the host application server: WebBean, the descriptor bean of the <web> element of an application.xml module.
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface WebBean extends DescriptorBean {
  String getWebUri();

  String getContextRoot();
}
