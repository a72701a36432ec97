/*
 * Describes an action resource for the metadata tree: GET is switched off, POST is allowed for the
 * operator roles, request and response are typed as any object, and the default POST description
 * is built from path().
 */
package weblogic.management.rest.lib.bean.resources;

import java.util.Set;

import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

/**
 * The description of an action resource: POST only.
 */
public abstract class ActionResourceMetaData extends ResourceMetaData {

  protected ActionResourceMetaData() {
  }

  /**
   * With this false, GET stays out of the methods the metadata describes.
   */
  @Override
  protected boolean supportsGET() throws Exception {
    return false;
  }

  @Override
  protected boolean supportsPOST() throws Exception {
    return true;
  }

  @Override
  protected Set<String> POSTRolesAllowed() throws Exception {
    return MetaDataUtils.OPERATOR_ROLES_ALLOWED;
  }

  @Override
  public TypeInfo POSTReqType() throws Exception {
    return anyObjectType(null);
  }

  @Override
  public TypeInfo POSTRespType() throws Exception {
    return anyObjectType(null);
  }

  @Override
  protected String defaultPOSTDesc() throws Exception {
    return "Runs the " + path() + " action.";
  }
}
