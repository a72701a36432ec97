// Stand-in for the host application server: WebLogicDeploymentManager, with the members this project calls.
package weblogic.deploy.api.spi;

public interface WebLogicDeploymentManager {
}
