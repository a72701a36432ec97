/*
 * Extends DeployModel with optional @Immutable archive and plan version strings; unlike
 * DeployAppDeploymentModel it has no source path.
 */
package weblogic.management.rest.bean.model.custom;

import org.glassfish.admin.rest.composite.metadata.Immutable;

public interface UploadAndDeployAppDeploymentModel extends DeployModel {

  @Immutable
  String getArchiveVersion();
  void setArchiveVersion(String archiveVersion);

  @Immutable
  String getPlanVersion();
  void setPlanVersion(String planVersion);

}
