package weblogic.management.rest.lib.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Role checks of the REST application.
 */
public class SecurityUtils {
  /** Only administrators and deployers may upload files to the server. */
  public static boolean isFileUploadAllowed(HttpServletRequest request) {
    // Role names are matched exactly; any other role, such as a monitor, is refused.
    return request.isUserInRole("Admin") || request.isUserInRole("Deployer");
  }
}
