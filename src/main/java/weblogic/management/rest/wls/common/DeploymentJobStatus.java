/*
 * String labels for the status of a deployment job as a whole; unlike the per-target status it
 * includes "deferred".
 */
package weblogic.management.rest.wls.common;

public class DeploymentJobStatus {
	public static final String INITIALIZED = "initialized";
	public static final String IN_PROGRESS = "in progress";
	public static final String COMPLETED = "completed";
	public static final String FAILED = "failed";
	public static final String DEFERRED = "deferred";
}
