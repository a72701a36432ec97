/*
 * Accepts new application deployments, either as a JSON create request or as a multipart upload
 * that carries the archive and plan as files. Both paths pass the entity through a typed
 * deployment model before handing it to DeploymentUtils. POST is offered only when deployment
 * operations are visible.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.MultipartRequestMap;

import weblogic.management.rest.bean.model.custom.DeployAppDeploymentModel;
import weblogic.management.rest.bean.model.custom.UploadAndDeployAppDeploymentModel;
import weblogic.management.rest.bean.utils.custom.DeploymentUtils;
import weblogic.management.rest.lib.bean.resources.BeanCollectionResource;

public class AppDeploymentsResource extends BeanCollectionResource {

  @POST
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  @Produces(MediaType.APPLICATION_JSON)
  public Response jaxrsMultiPartPost() throws Exception {
    // Multipart parts expected: "model" holding a JSON string, and the file parts "sourcePath" and
    // "planPath", each passed on as a file name and a stream.
    MultipartRequestMap map = new MultipartRequestMap(getRequest());
    JSONObject entity = new JSONObject(map.getStringParameter("model"));
    // The entity is converted to the upload model class and back to JSON, so only that model's
    // view of the input reaches the deployment call.
    JSONObject trimmedEntity = getJsonModel(getTypedModel(
      UploadAndDeployAppDeploymentModel.class, entity));
    return DeploymentUtils.uploadAndDeployAppDeployment(invocationContext(),
      trimmedEntity, map.getFileName("sourcePath"),
      map.getInputStream("sourcePath"), map.getFileName("planPath"),
      map.getInputStream("planPath"));
  }

  @Override
  protected Response _create(JSONObject entity) throws Exception {
    JSONObject trimmedEntity = getJsonModel(getTypedModel(
      DeployAppDeploymentModel.class, entity));
    return DeploymentUtils.deployAppDeployment(invocationContext(),
      trimmedEntity);
  }

  @Override
  protected boolean supportsPost() throws Exception {
    return DeploymentUtils.deploymentOperationsVisible(invocationContext());
  }
}
