// Stand-in for the host application server: CustomResourceMBean, with the members this project calls.
package weblogic.management.configuration;

public interface CustomResourceMBean extends SystemResourceMBean {
}
