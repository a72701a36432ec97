/*
 * Exposes create operations on the library collection, and both delegate to DeploymentUtils. A
 * multipart POST uploads an archive and deploys it. A JSON create deploys from the request entity
 * alone. POST is offered only when DeploymentUtils reports deployment operations as visible for
 * the current invocation context.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.MultipartRequestMap;

import weblogic.management.rest.bean.model.custom.DeployLibraryModel;
import weblogic.management.rest.bean.model.custom.UploadAndDeployLibraryModel;
import weblogic.management.rest.bean.utils.custom.DeploymentUtils;
import weblogic.management.rest.lib.bean.resources.BeanCollectionResource;

public class LibrariesResource extends BeanCollectionResource {

  @POST
  @Consumes("multipart/form-data")
  @Produces("application/json")
  public Response jaxrsMultiPartPost() throws Exception {
    // The "model" form part carries the JSON description of the library. The "sourcePath" part
    // supplies the uploaded file's name and content stream.
    MultipartRequestMap map = new MultipartRequestMap(getRequest());
    JSONObject entity = new JSONObject(map.getStringParameter("model"));
    // The entity is converted to UploadAndDeployLibraryModel and back to JSON, so the model class
    // shapes what the deploy call receives.
    JSONObject trimmedEntity = getJsonModel(getTypedModel(UploadAndDeployLibraryModel.class, entity));
    return DeploymentUtils.uploadAndDeployLibrary(invocationContext(), trimmedEntity, map.getFileName("sourcePath"), map.getInputStream("sourcePath"));
  }

  @Override
  protected Response _create(JSONObject entity) throws Exception {
    // Same round trip as the multipart path, but through DeployLibraryModel, since no file is
    // uploaded here.
    JSONObject trimmedEntity = getJsonModel(getTypedModel(DeployLibraryModel.class, entity));
    return DeploymentUtils.deployLibrary(invocationContext(), trimmedEntity);
  }

  @Override
  protected boolean supportsPost() throws Exception {
    return DeploymentUtils.deploymentOperationsVisible(invocationContext());
  }

}
