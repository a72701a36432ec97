// Stand-in for the host application server: ApplicationBean, the descriptor bean of application.xml (the Java EE application descriptor of an EAR).
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface ApplicationBean extends DescriptorBean {
  String getApplicationName();

  String getLibraryDirectory();

  ModuleBean[] getModules();

  DataSourceBean[] getDataSources();
}
