// Stand-in for the host application server: ResourceGroupMBean, with the members this project calls.
package weblogic.management.configuration;

public interface ResourceGroupMBean extends ResourceGroupTemplateMBean {
}
