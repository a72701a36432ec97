// Stand-in for the host application server: DescriptorMBean, with the members this project calls.
package weblogic.management.mbeanservers.edit;

public interface DescriptorMBean {
  String getName();
}
