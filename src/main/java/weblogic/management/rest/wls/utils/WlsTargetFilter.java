/*
 * Default TargetFilter that hides nothing except application deployments, which it delegates to
 * DeploymentUtils.isVisible. Targets come back exactly as given, every server in the domain is
 * visible, and both metric instances and target lists are always included.
 */
package weblogic.management.rest.wls.utils;

import javax.servlet.http.HttpServletRequest;

import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.DeploymentMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.configuration.SystemResourceMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.rest.utils.DeploymentUtils;
import weblogic.management.rest.utils.MBeanUtils;
import weblogic.management.runtime.DeploymentTaskRuntimeMBean;

public class WlsTargetFilter implements TargetFilter {
    public boolean isVisible(HttpServletRequest request, DeploymentMBean deployment) {
        return true;
    }

    public boolean isVisible(HttpServletRequest request, SystemResourceMBean systemResource) {
        return true;
    }

    public boolean isVisible(HttpServletRequest request, AppDeploymentMBean appDeployment) {
        // Only application deployments get a real per-request visibility check; the generic
        // deployment overload always returns true.
        return DeploymentUtils.isVisible(request, appDeployment);
    }

    public boolean isVisible(HttpServletRequest request, DeploymentTaskRuntimeMBean task) {
        return true;
    }

    public TargetMBean[] visibleTargets(HttpServletRequest request, TargetMBean[] targets) {
        // Returns the same array it was given, without filtering or copying.
        return targets;
    }

    public ServerMBean[] getVisibleServers(HttpServletRequest request) throws Exception {
        // Every configured server in the domain is returned, whether it is running or not.
        return MBeanUtils.getDomain(request).getServers();
    }

    public boolean includeMetricInstances(HttpServletRequest request) {
        return true;
    }

    public boolean includeTargets(HttpServletRequest request) {
        return true;
    }
}
