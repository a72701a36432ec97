package weblogic.management.rest.lib.bean.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import weblogic.management.configuration.DomainMBean;
import weblogic.management.provider.DomainAccess;
import weblogic.management.provider.ManagementService;
import weblogic.management.rest.lib.utils.ServerUtils;
import weblogic.management.runtime.DomainRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

/**
 * The bean trees and their root beans.
 */
public class TreeUtils {

  public static final String EDIT = "edit";
  public static final String DOMAIN_CONFIG = "domainConfig";
  public static final String SERVER_CONFIG = "serverConfig";
  public static final String DOMAIN_RUNTIME = "domainRuntime";
  public static final String SERVER_RUNTIME = "serverRuntime";

  /** The trees, in the order a bean's tree is looked for when the context does not say. */
  public static final List<String> TREES = Collections.unmodifiableList(
      Arrays.asList(EDIT, DOMAIN_CONFIG, SERVER_CONFIG, DOMAIN_RUNTIME, SERVER_RUNTIME));

  /**
   * serverConfig and serverRuntime are served by every server; these three trees are served only
   * by the admin server.
   */
  private static final List<String> ADMIN_ONLY_TREES = Arrays.asList(EDIT, DOMAIN_CONFIG, DOMAIN_RUNTIME);

  public static boolean isTreeName(String name) {
    return TREES.contains(name);
  }

  /** True for the trees that only the admin server serves. */
  public static boolean isAdminOnlyTree(String tree) {
    return ADMIN_ONLY_TREES.contains(tree);
  }

  /** The pending (editable) configuration of the request's edit session. */
  public static DomainMBean getEditBean(HttpServletRequest request) throws Exception {
    // Only the edit tree depends on the request, through its edit session; the other roots ignore
    // the request.
    return EditUtils.getEditAccess(request).getDomainBean();
  }

  /** The activated configuration of the domain. */
  public static DomainMBean getDomainConfigBean(HttpServletRequest request) throws Exception {
    // domainConfig and serverConfig return the same domain bean here. They differ only in which
    // servers serve them.
    return ServerUtils.getRuntimeAccess().getDomain();
  }

  /** The configuration as this server sees it. */
  public static DomainMBean getServerConfigBean(HttpServletRequest request) throws Exception {
    return ServerUtils.getRuntimeAccess().getDomain();
  }

  /** The runtime of the whole domain; only the admin server has it (null elsewhere). */
  public static DomainRuntimeMBean getDomainRuntimeBean(HttpServletRequest request) throws Exception {
    DomainAccess da = ManagementService.getDomainAccess(ServerUtils.getKernelIdentity());
    // Without domain access there is no domain runtime, and null is returned.
    return (da != null) ? da.getDomainRuntime() : null;
  }

  /** The runtime of this server. */
  public static ServerRuntimeMBean getServerRuntimeBean(HttpServletRequest request) throws Exception {
    return ServerUtils.getRuntimeAccess().getServerRuntime();
  }

  /** The root bean of a tree, or null when this server does not serve that tree. */
  public static Object getRootBean(HttpServletRequest request, String tree) throws Exception {
    // On any server but the admin server, an admin-only tree has no root. Callers then get null,
    // as they do for an unknown tree name.
    if (isAdminOnlyTree(tree) && !ServerUtils.isAdminServer()) {
      return null;
    }
    if (EDIT.equals(tree)) {
      return getEditBean(request);
    }
    if (DOMAIN_CONFIG.equals(tree)) {
      return getDomainConfigBean(request);
    }
    if (SERVER_CONFIG.equals(tree)) {
      return getServerConfigBean(request);
    }
    if (DOMAIN_RUNTIME.equals(tree)) {
      return getDomainRuntimeBean(request);
    }
    if (SERVER_RUNTIME.equals(tree)) {
      return getServerRuntimeBean(request);
    }
    // An unknown tree name, including null, gives null.
    return null;
  }

  /** True when the context's tree is the editable one. */
  public static boolean isEditableTree(InvocationContext ic) {
    // ic must not be null.
    return EDIT.equals(ic.tree());
  }
}
