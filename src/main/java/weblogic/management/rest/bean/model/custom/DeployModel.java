/*
 * Base REST model of the deploy models: a required @Immutable name and a list of TargetModel
 * targets, which has no @NotNull, so validation accepts it being null.
 */
package weblogic.management.rest.bean.model.custom;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.Immutable;

public interface DeployModel extends RestModel {

  @NotNull
  @Immutable
  String getName();
  void setName(String name);

  List<TargetModel> getTargets();
  void setTargets(List<TargetModel> targets);

}
