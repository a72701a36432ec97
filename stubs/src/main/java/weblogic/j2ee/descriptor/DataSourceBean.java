// Stand-in for the host application server: DataSourceBean, the descriptor bean of one <data-source> definition of a Java EE descriptor.
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface DataSourceBean extends DescriptorBean {
  String getName();

  String getClassName();

  String getUrl();
}
