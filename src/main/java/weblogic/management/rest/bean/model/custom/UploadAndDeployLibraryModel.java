package weblogic.management.rest.bean.model.custom;

/**
 * Upload and deploy of a library; only the DeployModel fields apply.
 */
public interface UploadAndDeployLibraryModel extends DeployModel {

  // Just for resource model definition, no specific attributes

}
