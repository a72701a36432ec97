/*
 * String labels for a deployment job's status on one target; unlike the job-level status it
 * includes "unavailable".
 */
package weblogic.management.rest.wls.common;

public class DeploymentJobTargetStatus {
	public static final String INITIALIZED = "initialized";
	public static final String IN_PROGRESS = "in progress";
	public static final String COMPLETED = "completed";
	public static final String FAILED = "failed";
	public static final String UNAVAILABLE = "unavailable";
}
