// Stand-in for the host application server: WeblogicModuleBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface WeblogicModuleBean {
  String getPath();

  String getType();
}
