// Stand-in for the host application server: BasicDeploymentMBean, with the members this project calls.
package weblogic.management.configuration;

public interface BasicDeploymentMBean extends DeploymentMBean {
}
