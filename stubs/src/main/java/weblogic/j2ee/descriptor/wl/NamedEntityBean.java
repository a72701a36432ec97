// Stand-in for the host application server: NamedEntityBean, with the members this project calls.
package weblogic.j2ee.descriptor.wl;

public interface NamedEntityBean {
  String getName();
}
