package weblogic.management.rest.lib.bean.utils;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.model.ResponseBody;
import org.glassfish.admin.rest.utils.ExceptionUtil;

import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.BasicDeploymentMBean;

/**
 * Who may change what. Administrators may do everything; deployers may also manage deployments;
 * operators may also run operations on runtime beans; monitors may only read.
 */
public class AtzUtils {

  /**
   * These are the role names passed to HttpServletRequest.isUserInRole.
   */
  public static final String ADMIN = "Admin";
  public static final String DEPLOYER = "Deployer";
  public static final String OPERATOR = "Operator";
  public static final String MONITOR = "Monitor";

  /** Throws 403 unless the caller may create a member of the collection with these arguments. */
  public static void checkCreateAccess(InvocationContext ic, PropertyType type, Object[] args) throws Exception {
    // With no property type or element class, only administrators pass, because mayConfigure needs
    // a class to let deployers through.
    Class<?> element = (type != null) ? type.getElementClass() : null;
    if (!mayConfigure(ic.request(), element)) {
      throw forbidden(ic);
    }
  }

  /** Throws 403 unless the caller may change or delete the context's bean. */
  public static void checkSetAccess(InvocationContext ic) throws Exception {
    Object bean = ic.bean();
    if (!mayConfigure(ic.request(), (bean != null) ? bean.getClass() : null)) {
      throw forbidden(ic);
    }
  }

  /** Throws 403 unless the caller may run an operation of the context's bean. */
  public static void checkInvokeAccess(InvocationContext ic, MethodType mt) throws Exception {
    HttpServletRequest request = ic.request();
    // Any of these three roles may run every operation; mt does not change the answer.
    if (isInRole(request, ADMIN) || isInRole(request, OPERATOR) || isInRole(request, DEPLOYER)) {
      return;
    }
    throw forbidden(ic);
  }

  /** Throws 403 unless the caller has one of the roles; no roles: no check. */
  public static void checkRolesAllowed(InvocationContext ic, Set<String> roles) throws Exception {
    // An empty set skips the loop and the throw below, so every caller passes.
    for (String role : roles) {
      if (isInRole(ic.request(), role)) {
        return;
      }
    }
    if (!roles.isEmpty()) {
      throw forbidden(ic);
    }
  }

  private static boolean mayConfigure(HttpServletRequest request, Class<?> type) {
    if (isInRole(request, ADMIN)) {
      return true;
    }
    // The class is the bean's runtime class, so it matches through the deployment interfaces it
    // implements.
    return type != null && isInRole(request, DEPLOYER)
        && (BasicDeploymentMBean.class.isAssignableFrom(type) || AppDeploymentMBean.class.isAssignableFrom(type));
  }

  private static boolean isInRole(HttpServletRequest request, String role) {
    // Without a request, no role is held.
    return request != null && request.isUserInRole(role);
  }

  private static WebApplicationException forbidden(InvocationContext ic) {
    ResponseBody rb = new ResponseBody(false);
    // With no request, the message shows the user as "null".
    rb.addFailure("The user " + (ic.request() != null ? ic.request().getRemoteUser() : null)
        + " is not allowed to do this.");
    // This is returned, not thrown; callers throw it themselves.
    return new WebApplicationException(ExceptionUtil.errorResponse(Response.Status.FORBIDDEN, rb));
  }
}
