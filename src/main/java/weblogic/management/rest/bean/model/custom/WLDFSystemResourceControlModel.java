/*
 * REST model pairing a required @Immutable name with an enabled flag; enabled is the only property
 * here not marked @Immutable, and as a primitive it is never null.
 */
package weblogic.management.rest.bean.model.custom;

import javax.validation.constraints.NotNull;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.Immutable;

public interface WLDFSystemResourceControlModel extends RestModel {

  @NotNull
  @Immutable
  String getName();
  void setName(String name);

  boolean getEnabled();
  void setEnabled(boolean enabled);

}
