/*
 * String labels for the operations a deployment job can perform. They cover the lifecycle steps
 * (distribute, prepare, activate, start, stop, deactivate, unprepare, remove) along with deploy,
 * undeploy, redeploy and update.
 */
package weblogic.management.rest.wls.common;

public class DeploymentJobOperation {
	public static final String ACTIVATE = "activate";
	public static final String PREPARE = "prepare";
	public static final String DEACTIVATE = "deactivate";
	public static final String REMOVE = "remove";
	public static final String UNPREPARE = "unprepare";
	public static final String DISTRIBUTE = "distribute";
	public static final String START = "start";
	public static final String STOP = "stop";
	public static final String REDEPLOY = "redeploy";
	public static final String UPDATE = "update";
	public static final String DEPLOY = "deploy";
	public static final String UNDEPLOY = "undeploy";
}
