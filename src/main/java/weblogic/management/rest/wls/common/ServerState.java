/*
 * String labels for server lifecycle states, each a lowercase, space-separated phrase. They cover
 * the normal path (shutdown, starting, standby, admin, running), the transitions between states
 * (suspending, resuming, shutting down and their forced forms), and the failure variants (failed,
 * failed restarting, failed not restartable, failed migratable). They also include unknown,
 * discovered and activate later.
 */
package weblogic.management.rest.wls.common;

public class ServerState {
	public static final String SHUTDOWN = "shutdown";
	public static final String STARTING = "starting";
	public static final String RUNNING = "running";
	public static final String STANDBY = "standby";
	public static final String ADMIN = "admin";
	public static final String SUSPENDING = "suspending";
	public static final String FORCE_SUSPENDING = "force suspending";
	public static final String RESUMING = "resuming";
	public static final String SHUTTING_DOWN = "shutting down";
	public static final String FORCE_SHUTTING_DOWN = "force shutting down";
	public static final String FAILED = "failed";
	public static final String UNKNOWN = "unknown";
	public static final String DISCOVERED = "discovered";
	public static final String FAILED_RESTARTING = "failed restarting";
	public static final String ACTIVATE_LATER = "activate later";
	public static final String FAILED_NOT_RESTARTABLE = "failed not restartable";
	public static final String FAILED_MIGRATABLE = "failed migratable";
}
