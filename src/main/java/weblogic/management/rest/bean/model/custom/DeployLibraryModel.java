/*
 * Extends DeployModel with one required, @Immutable source path; the name and targets come from
 * the parent.
 */
package weblogic.management.rest.bean.model.custom;

import javax.validation.constraints.NotNull;

import org.glassfish.admin.rest.composite.metadata.Immutable;

public interface DeployLibraryModel extends DeployModel {

  @NotNull
  @Immutable
  String getSourcePath();
  void setSourcePath(String sourcePath);

}
