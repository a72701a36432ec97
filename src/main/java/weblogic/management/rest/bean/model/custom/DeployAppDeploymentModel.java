/*
 * REST model that extends DeployModel, so it carries the required name and targets, and adds a
 * required source path plus an optional plan path and plan version, all marked @Immutable.
 */
package weblogic.management.rest.bean.model.custom;

import javax.validation.constraints.NotNull;

import org.glassfish.admin.rest.composite.metadata.Immutable;

public interface DeployAppDeploymentModel extends DeployModel {

  @NotNull
  @Immutable
  String getSourcePath();
  void setSourcePath(String sourcePath);

  @Immutable
  String getPlanPath();
  void setPlanPath(String planPath);

  @Immutable
  String getPlanVersion();
  void setPlanVersion(String planVersion);

}
