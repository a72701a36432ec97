// Stand-in for the host application server: EjbJarBean, the descriptor bean of META-INF/ejb-jar.xml (the Java EE EJB module descriptor).
// Implemented by the XML-backed beans of weblogic.deploy.api.model.internal.DescriptorBeans.
package weblogic.j2ee.descriptor;

import weblogic.descriptor.DescriptorBean;

public interface EjbJarBean extends DescriptorBean {
  String getModuleName();

  EnterpriseBeansBean getEnterpriseBeans();
}
