/*
 * Action resource with no arguments; its act step hands the invocation context to
 * DeploymentUtils.updateAppDeployment and returns the Response it gets back.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.Response;

import weblogic.management.rest.bean.utils.custom.DeploymentUtils;
import weblogic.management.rest.lib.bean.resources.CustomNoArgActionResource;

/**
 * Action resource that updates an app deployment using DeploymentUtils.
 **/
public class UpdateAppDeploymentResource extends CustomNoArgActionResource {
  @Override
  protected Response act() throws Exception {
    return DeploymentUtils.updateAppDeployment(invocationContext());
  }
}
