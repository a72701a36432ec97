/*
 * String labels for deployment states, from new and prepared through admin and active to retired,
 * failed and update pending.
 */
package weblogic.management.rest.wls.common;

public class DeploymentState {
	public static final String NEW = "new";
	public static final String FAILED = "failed";
	public static final String PREPARED = "prepared";
	public static final String RETIRED = "retired";
	public static final String ADMIN = "admin";
	public static final String ACTIVE = "active";
	public static final String UPDATE_PENDING = "update pending";
}
