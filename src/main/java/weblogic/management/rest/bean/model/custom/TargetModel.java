/*
 * REST model naming one target by a required list of identity strings; DeployModel holds a list of
 * these.
 */
package weblogic.management.rest.bean.model.custom;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.glassfish.admin.rest.composite.RestModel;

public interface TargetModel extends RestModel {

  @NotNull
  List<String> getIdentity();
  void setIdentity(List<String> identity);

}
