/*
 * Lets a single application deployment be undeployed through DELETE, which is offered only when
 * deployment operations are visible for this invocation.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.Response;

import weblogic.management.rest.bean.utils.custom.DeploymentUtils;
import weblogic.management.rest.lib.bean.resources.CollectionChildBeanResource;

public class AppDeploymentResource extends CollectionChildBeanResource {

  protected Response _delete() throws Exception {
    return DeploymentUtils.undeployAppDeployment(invocationContext());
  }

  @Override
  protected boolean supportsDelete() throws Exception {
    return DeploymentUtils.deploymentOperationsVisible(invocationContext());
  }
}
