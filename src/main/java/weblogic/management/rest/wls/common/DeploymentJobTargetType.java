/*
 * String labels for the kinds of target a deployment job addresses: servers, clusters, JMS
 * servers, virtual hosts, SAF agents, or unknown.
 */
package weblogic.management.rest.wls.common;

public class DeploymentJobTargetType {
	public static final String UNKNOWN = "unknown";
	public static final String SERVER = "server";
	public static final String CLUSTER = "cluster";
	public static final String JMS_SERVER = "JMS server";
	public static final String VIRTUAL_HOST = "virtual host";
	public static final String SAF_AGENT = "SAF agent";
}
