// Stand-in for the host application server: ResourceEnvDescriptionBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface ResourceEnvDescriptionBean {
  String getId();

  String getJNDIName();

  String getResourceEnvRefName();

  void setJNDIName(String name);
}
