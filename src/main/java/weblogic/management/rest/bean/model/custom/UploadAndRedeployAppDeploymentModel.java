/*
 * REST model with optional @Immutable archive and plan versions; it extends RestModel directly, so
 * unlike the deploy models it carries no name or targets.
 */
package weblogic.management.rest.bean.model.custom;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.Immutable;

public interface UploadAndRedeployAppDeploymentModel extends RestModel {

  @Immutable
  String getArchiveVersion();
  void setArchiveVersion(String archiveVersion);

  @Immutable
  String getPlanVersion();
  void setPlanVersion(String planVersion);

}
