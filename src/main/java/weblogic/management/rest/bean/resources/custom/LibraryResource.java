/*
 * Lets one library in the collection be deleted, where delete means undeploying it through
 * DeploymentUtils. Delete is supported only when deployment operations are visible for the current
 * invocation context.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.Response;

import weblogic.management.rest.bean.utils.custom.DeploymentUtils;
import weblogic.management.rest.lib.bean.resources.CollectionChildBeanResource;

public class LibraryResource extends CollectionChildBeanResource {

  @Override
  protected Response _delete() throws Exception {
    return DeploymentUtils.undeployLibrary(invocationContext());
  }

  @Override
  protected boolean supportsDelete() throws Exception {
    return DeploymentUtils.deploymentOperationsVisible(invocationContext());
  }

}
