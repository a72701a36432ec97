// Stand-in for the host application server: WebAppBean, the descriptor bean of WEB-INF/web.xml (the Java EE web application descriptor).
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface WebAppBean extends DescriptorBean {
  String getModuleName();

  ServletBean[] getServlets();

  ServletMappingBean[] getServletMappings();

  DataSourceBean[] getDataSources();
}
