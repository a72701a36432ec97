// Stand-in for the host application server: JMSSystemResourceMBean, a JMS system resource of the domain.
package weblogic.management.configuration;

public interface JMSSystemResourceMBean extends SystemResourceMBean {
}
