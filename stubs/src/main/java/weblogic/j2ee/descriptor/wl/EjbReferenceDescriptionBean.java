// Stand-in for the host application server: EjbReferenceDescriptionBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface EjbReferenceDescriptionBean {
  String getEjbRefName();

  String getId();

  String getJNDIName();

  void setJNDIName(String name);
}
