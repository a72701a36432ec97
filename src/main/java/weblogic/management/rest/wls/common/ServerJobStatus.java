/*
 * String labels for a server job's status: in progress, completed or failed.
 */
package weblogic.management.rest.wls.common;

public class ServerJobStatus {
	public static final String IN_PROGRESS = "in progress";
	public static final String COMPLETED = "completed";
	public static final String FAILED = "failed";
}
