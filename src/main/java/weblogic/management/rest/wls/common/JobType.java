/*
 * String labels for the two job kinds, server jobs and deployment jobs.
 */
package weblogic.management.rest.wls.common;

public class JobType {
	public static final String SERVER = "server";
	public static final String DEPLOYMENT = "deployment";
}
