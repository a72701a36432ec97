/*
 * Redeploys an application deployment through DeploymentUtils, with two entry points. A multipart
 * POST uploads a new archive and plan along with JSON options. The no-argument action act
 * redeploys without any upload.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.MultipartRequestMap;

import weblogic.management.rest.bean.model.custom.UploadAndRedeployAppDeploymentModel;
import weblogic.management.rest.bean.utils.custom.DeploymentUtils;
import weblogic.management.rest.lib.bean.resources.CustomNoArgActionResource;

public class RedeployAppDeploymentResource extends CustomNoArgActionResource {

  @POST
  @Consumes("multipart/form-data")
  @Produces("application/json")
  public Response jaxrsMultiPartPost() throws Exception {
    // The "model" part holds the JSON options. The "sourcePath" and "planPath" parts each supply a
    // file name and content stream, for the archive and the plan respectively.
    MultipartRequestMap map = new MultipartRequestMap(getRequest());
    JSONObject entity = new JSONObject(map.getStringParameter("model"));
    JSONObject trimmedEntity = getJsonModel(getTypedModel(UploadAndRedeployAppDeploymentModel.class, entity));
    return DeploymentUtils.uploadAndRedeployAppDeployment(invocationContext(), trimmedEntity,
                    map.getFileName("sourcePath"), map.getInputStream("sourcePath"),
                    map.getFileName("planPath"), map.getInputStream("planPath"));
  }

  @Override
  protected Response act() throws Exception {
    return DeploymentUtils.redeployAppDeployment(invocationContext());
  }

}
