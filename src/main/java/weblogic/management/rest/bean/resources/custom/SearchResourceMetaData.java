/*
 * Metadata for the search action. It names the resource class and adds the bean tree to the
 * description arguments. It lets all roles POST, and it declares both the request and response
 * bodies as arbitrary JSON objects.
 */
package weblogic.management.rest.bean.resources.custom;

import java.util.Set;

import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.resources.CustomActionResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class SearchResourceMetaData extends CustomActionResourceMetaData {

  @Override
  public String className() throws Exception {
    return "weblogic.management.rest.bean.resources.Search";
  }

  @Override
  protected Object[] defaultDescriptionArgs() throws Exception {
    // beanTree() is appended after the inherited arguments, so the description can name the tree
    // being searched.
    return appendArgs(super.defaultDescriptionArgs(), new Object[] { beanTree() });
  }

  @Override
  protected Set<String> POSTRolesAllowed() throws Exception {
    return MetaDataUtils.ALL_ROLES_ALLOWED;
  }

  @Override
  public TypeInfo POSTReqType() throws Exception {
    return anyObjectType("TBD - describe the search request body syntax");
  }

  @Override
  public TypeInfo POSTRespType() throws Exception {
    return anyObjectType("TBD - describe the search response body syntax");
  }

}
