package weblogic.management.rest.lib.bean.utils;

import javax.servlet.http.HttpServletRequest;

import weblogic.management.provider.EditAccess;
import weblogic.management.provider.ManagementService;
import weblogic.management.rest.lib.utils.ServerUtils;

/**
 * The edit session a request works in.
 */
public class EditUtils {

  /** The edit access of the request's edit session. */
  public static EditAccess getEditAccess(HttpServletRequest request) throws Exception {
    // The edit access is looked up under the kernel identity.
    return ManagementService.getEditAccess(ServerUtils.getKernelIdentity());
  }

  /** The name of the request's edit session; may be null. */
  public static String getEditSessionName(HttpServletRequest request) throws Exception {
    EditAccess ea = getEditAccess(request);
    // No edit access gives a null name, not an exception.
    return (ea != null) ? ea.getEditSessionName() : null;
  }
}
