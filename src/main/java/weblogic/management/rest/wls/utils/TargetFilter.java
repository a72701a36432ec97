/*
 * Decides what a request may see: deployments, system resources, app deployments, deployment tasks
 * and targets. It supplies the list of visible servers, which ServerUtils and ServerOperationUtils
 * search by name, and flags for including metric instances and targets.
 */
package weblogic.management.rest.wls.utils;

import javax.servlet.http.HttpServletRequest;

import weblogic.management.configuration.AppDeploymentMBean;
import weblogic.management.configuration.DeploymentMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.configuration.SystemResourceMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.runtime.DeploymentTaskRuntimeMBean;

public interface TargetFilter {
    public boolean isVisible(HttpServletRequest request, DeploymentMBean deployment);
    public boolean isVisible(HttpServletRequest request, SystemResourceMBean systemResource);
    public boolean isVisible(HttpServletRequest request, AppDeploymentMBean appDeployment);
    public boolean isVisible(HttpServletRequest request, DeploymentTaskRuntimeMBean task);
    public TargetMBean[] visibleTargets(HttpServletRequest request, TargetMBean[] targets);
    /**
     * Server lookups by name search only this array, so a server left out here is reported as not
     * found.
     */
    public ServerMBean[] getVisibleServers(HttpServletRequest request) throws Exception;
    public boolean includeMetricInstances(HttpServletRequest request);
    public boolean includeTargets(HttpServletRequest request);
}
