/*
 * Shared metadata for change-manager actions that take no POST body and return none, limited to
 * deployer roles. The class name is derived from the parent's entity class name followed by "."
 * and the action path, for example parent class plus ".activate". The parent must be
 * ChangeManagerResourceMetaData, or the cast fails.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.Set;

import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.resources.CustomActionResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public abstract class ChangeManagerActionResourceMetaData extends
    CustomActionResourceMetaData {

  @Override
  public String className() throws Exception {
    return parentClassName() + "." + path();
  }

  @Override
  protected Set<String> POSTRolesAllowed() throws Exception {
    return MetaDataUtils.DEPLOYER_ROLES_ALLOWED;
  }
  
  private String parentClassName() throws Exception {
    return ((ChangeManagerResourceMetaData) parent()).entityClassName();
  }
  
  @Override
  public TypeInfo POSTReqType() throws Exception {
    return voidType();
  }

  @Override
  public TypeInfo POSTRespType() throws Exception {
    return voidType();
  }

}
