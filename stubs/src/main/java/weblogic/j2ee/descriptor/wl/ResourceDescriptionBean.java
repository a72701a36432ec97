// Stand-in for the host application server: ResourceDescriptionBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface ResourceDescriptionBean {
  String getId();

  String getJNDIName();

  String getResRefName();

  void setJNDIName(String name);
}
