/*
 * String labels for the operations a server job can perform, covering start, standby start,
 * resume, suspend and shutdown, each in normal and forced variants where listed.
 */
package weblogic.management.rest.wls.common;

public class ServerJobOperation {
	public static final String START = "start";
	public static final String SHUTDOWN = "shutdown";
	public static final String START_IN_STANDBY = "start in standby";
	public static final String RESUME = "resume";
	public static final String FORCE_SHUTDOWN = "force shutdown";
	public static final String SUSPENDING = "suspending";
	public static final String FORCE_SUSPEND = "force suspend";
}
