/*
 * String labels for the two target kinds, server and cluster.
 */
package weblogic.management.rest.wls.common;

public class TargetType {
	public static final String SERVER = "server";
	public static final String CLUSTER = "cluster";
}
