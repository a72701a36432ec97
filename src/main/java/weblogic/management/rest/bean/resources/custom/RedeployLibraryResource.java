/*
 * Redeploys a library through DeploymentUtils. A multipart POST sends an uploaded file, and act
 * redeploys without an upload.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.utils.MultipartRequestMap;

import weblogic.management.rest.bean.utils.custom.DeploymentUtils;
import weblogic.management.rest.lib.bean.resources.CustomNoArgActionResource;

public class RedeployLibraryResource extends CustomNoArgActionResource {

  @POST
  @Consumes("multipart/form-data")
  @Produces("application/json")
  public Response jaxrsMultiPartPost() throws Exception {
    // No "model" part is read here; only the "sourcePath" file name and stream are passed on.
    MultipartRequestMap map = new MultipartRequestMap(getRequest());
    return DeploymentUtils.uploadAndRedeployLibrary(invocationContext(), map.getFileName("sourcePath"), map.getInputStream("sourcePath"));
  }

  @Override
  protected Response act() throws Exception {
    return DeploymentUtils.redeployLibrary(invocationContext());
  }

}
